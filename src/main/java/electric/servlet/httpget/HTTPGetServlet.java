/*
 * Serves files from the context's real file-system path. Empty paths and directories are
 * redirected to the first welcome file found, paths containing WEB-INF are refused, and 304 is
 * answered when If-Modified-Since is not older than the file. Files ending in .jsp go to a
 * JSPServlet when one could be set up, and any other file is streamed whole or as one byte range.
 * The welcome list is built in the constructor, so setDefaultWelcomeFiles affects only instances
 * created afterwards. init must run before service, because service answers 404 while context is
 * null.
 */
package electric.servlet.httpget;

import electric.glue.IGLUELoggingConstants;
import electric.jsp.JSPServlet;
import electric.servlet.webinf.IWebInfConstants;
import electric.util.array.ArrayUtil;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.string.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves files over HTTP GET, honouring If-Modified-Since and byte ranges,
 * and redirecting to welcome files.
 */
public final class HTTPGetServlet extends HttpServlet implements IHTTPConstants, IWebInfConstants{
    /**
     * Static and changed by setBufferSize; it sets how many bytes copyFile reads per loop pass.
     */
    private static int BUFFER_SIZE = 16*1024;
    private static String[] defaultWelcomeFiles;
	private static boolean dirListing; // disabled
    private ServletContext context;
	private JSPServlet jspServlet;
    /**
     * Starts empty so that initWelcomeFiles can tell whether any defaults were added.
     */
    private String[] welcomeFiles = new String[0];
	
	/**
	 * If JSPServlet cannot be built, jspServlet stays null and .jsp files are later streamed as
	 * plain files.
	 */
	public HTTPGetServlet() {
		try {
			this.jspServlet = new JSPServlet();
		} catch ( Throwable exception ) {
			if ( Log.isLogging( IGLUELoggingConstants.SERVLET_EVENT ) )
				Log.log( IGLUELoggingConstants.SERVLET_EVENT, "JSPs will not be handled.", exception );
		}

		initWelcomeFiles();
	}
	
	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );

		if ( jspServlet != null ) {
			try {
				// A failing JSP init also nulls jspServlet, giving the same plain-file fallback.
				jspServlet.init( config );
			} catch ( Throwable exception ) {
				if ( Log.isLogging( IGLUELoggingConstants.SERVLET_EVENT ) )
					Log.log( IGLUELoggingConstants.SERVLET_EVENT, "JSPs will not be handled.", exception );

				jspServlet = null;
			}
		}

		context = config.getServletContext();
	}

	protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException {
		// Server and Date headers are set on every response, including error responses.
		response.setHeader( "Server", SERVER_TYPE );
		response.setDateHeader("Date", new java.util.Date().getTime() );

        String contextPath = request.getContextPath();
        String servletPath = request.getServletPath();

		// Path info is preferred; when it is absent, the servlet path itself names the file.
		String uri = request.getPathInfo();

        if ( uri == null )
            uri = request.getServletPath();

        if ( context == null ) {
            // didn't find context
			response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + uri );
            return;
        }

		if( (uri == null) || uri.trim().equals("") || uri.trim().equals("/"))
		{
			// An entry is skipped only when its file is absent and its name contains a dot, so a
			// name without a dot is redirected to even if no such file exists.
			for( int i=0; i<welcomeFiles.length; i++){
				//See if welcomeFile exists in context. we get the real path to see if it 
				//exists in the application server and not somewhere else.
				if(!new File(context.getRealPath(welcomeFiles[i])).exists() &&
						!(welcomeFiles[i].indexOf(".") == -1)) continue;

				String resource = Strings.splice(contextPath, servletPath);
				resource = Strings.splice(resource, welcomeFiles[i]);
				response.sendRedirect(resource);
				return;
			}
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "cannot find welcome file");
		}
		else {
			// The WEB-INF check runs on the real disk path, ignoring case, so any path containing
			// "web-inf" in any letter case is refused with 403.
			uri = context.getRealPath( uri );

			int index = uri.toUpperCase().indexOf("WEB-INF");
	
			if ( index != -1 ) {
	            // don't give out anything about the WEB-INF directory
				response.sendError( HttpServletResponse.SC_FORBIDDEN, "access to " + uri + " is forbidden" );
				return;
			}
			
			File file = new File( uri );
	
			if ( !file.exists() ) {
				response.setStatus( HttpServletResponse.SC_NOT_FOUND );
				response.setContentType( "text/html" );
				PrintWriter writer = response.getWriter();
				writer.println("<html><body><h2>");
				writer.println("<p>File not found:</p>");
				// The request URI is escaped before it is written into the HTML page.
				writer.println("<tt>" + escapeHTML( request.getRequestURI() ) + "</tt>");
				writer.println("<h2></body></html>");
				return;
			} else if ( file.isDirectory() ) {
				// look for a welcome file
				for ( int i=0; i<welcomeFiles.length; i++ ) {
					if ( new File( file, welcomeFiles[i] ).exists() ) {
						// found a welcome file.  let's redirect to it
						String destination = Strings.splice(contextPath,servletPath);
						// Path info is kept in the redirect so the browser lands inside the
						// directory before the welcome name is added.
						destination = Strings.splice(destination, request.getPathInfo()); 
						destination = Strings.splice(destination, welcomeFiles[i]);
						response.sendRedirect( destination );
						return;
					}
				}
			
				// no welcome file found. generate directory listing?
				if ( dirListing )
					generateDirListing( file, response );
				else
					response.sendError( HttpServletResponse.SC_NOT_FOUND, "cannot find " + uri );
				return;
			}
				
			// it must be a regular file
			long lastModified = file.lastModified();
			// getDateHeader returns -1 when the header is absent. The comparison uses whole
			// seconds, since HTTP dates carry none smaller: a file modified at 10 500 ms and a
			// header of 10 000 ms both give 10, so 304 is sent.
			long ifModifiedSince = request.getDateHeader( "If-Modified-Since" );
	
			if ( ifModifiedSince != -1 
					&& lastModified/1000 <= ifModifiedSince/1000 ) {
				// our version is the same
				response.setStatus( HttpServletResponse.SC_NOT_MODIFIED );
			}
			else if ( uri.toLowerCase().endsWith( ".jsp" ) && jspServlet != null ) {
				jspServlet.service( request, response );
			} else { 
				String range = request.getHeader( "Range" );            
				// The file is closed in the finally block even when copying throws.
				RandomAccessFile randomFile = new RandomAccessFile( file, "r" );
	
				try {
					copyFile( randomFile, range, response, file.getName(), file.lastModified() );
				} finally {
					randomFile.close();
				}
			}
		}
	}

    private void copyFile( RandomAccessFile randomFile, String range, HttpServletResponse response, String fileName, long lastModified ) throws IOException {
		// do it all in one fell swoop
		long length = randomFile.length();
		// Each entry is {start, end, count}; the content length sent is the sum of the counts.
		long [][] ranges = getRanges( range, length );
		long actualLength = 0;

		for ( int i=0; i<ranges.length; i++ ) {
			actualLength += ranges[i][2];
		}
		
		response.setDateHeader( "Last-Modified", lastModified );
		response.setContentLength( (int)actualLength );

		// The MIME type comes from the context first, then from the extension table, then falls
		// back to the default type.
		String mimeType = context.getMimeType( fileName );

		if ( mimeType == null ) {
			String extension = Strings.extension( fileName );

			mimeType = MIMETypes.getMimeType( extension );
		}
			
		if ( mimeType == null )
			mimeType = MIMETypes.getDefaultMimeType();

		response.setContentType( mimeType );
		
		// we accept ranges
		response.addHeader( "Accept-Ranges", "bytes" );
		// A response is partial only for a single range shorter than the file. With 1000 bytes and
		// "bytes=0-99" this sends "bytes 0-99/1000" with 206, while a range covering all bytes
		// gets 200 and no Content-Range.
		boolean partial = ( ranges.length == 1 && ranges[0][2] != length );
		if ( partial )
			response.setHeader( "Content-Range", "bytes " + ranges[0][0] + "-" + ranges[0][1] + "/" + length );
		response.setStatus( partial ? HttpServletResponse.SC_PARTIAL_CONTENT : HttpServletResponse.SC_OK );

		byte [] buffer = new byte[BUFFER_SIZE];
		OutputStream out = response.getOutputStream();

		for ( int i=0; i<ranges.length; i++ ) {
			randomFile.seek( ranges[i][0] );
			long amountRead = ranges[i][2];
			int bytes;

			while ( amountRead > 0 ) {
				// Each read takes at most a buffer or what remains of the range, and the loop
				// stops early at end of file.
				bytes = randomFile.read( buffer, 0, (int) Math.min( buffer.length, amountRead ) );
				if ( bytes == -1 )
					break;
				amountRead -= bytes;
				out.write( buffer, 0, bytes );
			}
		}
    }
	
	public static void setDefaultWelcomeFiles( String [] files ) {
		defaultWelcomeFiles = files;
	}
	
	/**
	 * The defaults are added in order; the three built-in names are used only when no defaults
	 * added anything.
	 */
	private void initWelcomeFiles() {
		if ( defaultWelcomeFiles != null ) {
			for ( int i=0; i<defaultWelcomeFiles.length; i++ ) {
				addWelcomeFile( defaultWelcomeFiles[i] );
			}
		}
		
		// set up welcome files to default
		if ( welcomeFiles.length == 0 ) {
			addWelcomeFile( "index.html" );
			addWelcomeFile( "index.htm" );
			addWelcomeFile( "index.jsp" );
		}
	}
	
	/**
	 * Adds the following welcome file
	 *
	 * @param fileName a File name value
	 */
	public void addWelcomeFile( String fileName ) {
		// Redirects try entries in array order, so files added earlier take precedence.
		welcomeFiles = (String[]) ArrayUtil.addElement( welcomeFiles, fileName );
	}
	
	/**
	 * Removes the specified welcome file.
	 *
	 * @param fileName a File name value
	 */
	public void removeWelcomeFile( String fileName ) {
		welcomeFiles = (String[]) ArrayUtil.removeElement( welcomeFiles, fileName );
	}
	
	/**
	 * Given a range, return the right ranges.  If range is null, return {0,length-1,length}
	 *
	 * @param range a String value
	 * @param length a long value
	 * @return the ranges, each as {start, end, length}
	 */
	private long [][] getRanges( String range, long length ) {
		// Only a single range is honoured; several ranges, an empty file, a malformed or
		// non-numeric range, or a start past the end all give the whole file.
		if ( range == null ) 
			return new long [][] { { 0, length-1, length } };

		long [][] whole = new long [][] { { 0, length-1, length } };
		// The "bytes=" prefix is optional; without it the header is parsed as it is.
		if ( range.startsWith( "bytes=" ) )
			range = range.substring( 6 );
		StringTokenizer tokens = new StringTokenizer( range, "," );
		int size = tokens.countTokens();

		if ( size != 1 || length <= 0 )
			return whole;
		
		long [][] result = new long[size][3];
		
		try {
			for ( int i=0; i<size; i++ ) {
				range = tokens.nextToken().trim();
				int index = range.indexOf('-');

				if ( index < 0 )
					return whole;
				
				if ( index == 0 ) {
					// negative offset
					result[i][0] = length - Long.parseLong( range.substring( 1 ) );
					result[i][1] = length - 1;
				} else if ( index == range.length()-1 ) {
					// this must be of the format "offset-"
					result[i][0] = Long.parseLong( range.substring( 0, index ) );
					result[i][1] = length - 1;
				} else {
					result[i][0] = Long.parseLong( range.substring( 0, index ) );
					result[i][1] = Long.parseLong( range.substring( index+1 ) );
				}

				if ( result[i][0] < 0 )
					result[i][0] = 0;
				// With length 1000, "0-5000" is clamped to 0..999, a count of 1000, which copyFile
				// then sends as a full 200 response.
				if ( result[i][1] > length - 1 )
					result[i][1] = length - 1;
				// With length 1000, "1200-" gives a start of 1200 and an end of 999, so the whole
				// file is sent instead.
				if ( result[i][0] > result[i][1] )
					return whole;

				result[i][2] = result[i][1] - result[i][0] + 1;
			}
		} catch ( NumberFormatException exception ) {
			return whole;
		}

		return result;
	}

	/**
	 * A null input gives an empty string; the five characters that are special in HTML are
	 * replaced by entities.
	 */
	private static String escapeHTML( String text ) {
		if ( text == null )
			return "";

		StringBuffer buffer = new StringBuffer( text.length() );

		for ( int i=0; i<text.length(); i++ ) {
			char c = text.charAt( i );

			switch ( c ) {
				case '<': buffer.append( "&lt;" ); break;
				case '>': buffer.append( "&gt;" ); break;
				case '&': buffer.append( "&amp;" ); break;
				case '"': buffer.append( "&quot;" ); break;
				case '\'': buffer.append( "&#39;" ); break;
				default: buffer.append( c );
			}
		}

		return buffer.toString();
	}
	
	/**
	 * Sets the buffer size
	 *
	 * @param bufferSize a int value
	 */
	public static void setBufferSize( int bufferSize ) {
		// Static, so the next copy in every instance uses the new size.
		BUFFER_SIZE = bufferSize;
	}
	
	/**
	 * Returns the buffer size
	 */
	public static int getBufferSize() {
		return BUFFER_SIZE;
	}
	
	/**
	 * Enabled/disabled directory listings.
	 *
	 * @param enable a boolean value
	 */
	public static void enableDirectoryListing( boolean enable ) {
		// Since generateDirListing only sends 501, enabling listings turns the directory 404 into
		// 501.
		dirListing = enable;
	}
	
	private void generateDirListing( File dir, HttpServletResponse response ) throws IOException {
		// allow outsiders to see this information?  no
		response.sendError( HttpServletResponse.SC_NOT_IMPLEMENTED, "directory listing is currently not supported" );
	}
}
