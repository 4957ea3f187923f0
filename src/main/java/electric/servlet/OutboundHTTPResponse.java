/*
 * Builds an HTTP response for a servlet and writes it directly to a network channel. Status,
 * message and headers are held until flushHeaders writes the status line and header block once;
 * after that the response is committed, and buffer resets and redirects are refused. Body output
 * goes through exactly one of a ServletOutput stream (buffered or not) or a PrintWriter, both over
 * the channel's output stream. Content type, character encoding and locale are kept in step, and
 * sendRedirect turns relative locations into absolute ones using the paired request.
 */
package electric.servlet;

import electric.net.channel.IChannel;
import electric.servlet.cookies.Cookies;
import electric.servlet.streams.BufferedServletOutput;
import electric.servlet.streams.ServletOutput;
import electric.servlet.util.HTTPServletUtil;
import electric.util.XURL;
import electric.util.encoding.StringEncodings;
import electric.util.encoding.XMLEncodings;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

public class OutboundHTTPResponse implements HttpServletResponse, IHTTPConstants
{
	private IChannel channel;
	private String version = "HTTP/1.1";
	private int status = 200;
	private String message = "OK";
	private MIMEHeaders headers = new MIMEHeaders();
	/**
	 * Default body buffer size. A value of 0 makes getOutputStream build an unbuffered stream.
	 */
	private int bufferSize = 1024;
	private ServletOutputStream outputStream;
	private PrintWriter writer = null;
	/**
	 * Set once the status line and headers have been written, so flushHeaders writes them only
	 * once.
	 */
	private boolean flushedHeaders = false;
	/**
	 * Set by flushHeaders and flushBuffer. Once true, resetBuffer, setBufferSize and sendRedirect
	 * throw IllegalStateException.
	 */
	private boolean committed = false;
	/**
	 * Charset used by getWriter; setContentType and setLocale change it.
	 */
	private String encoding = "ISO-8859-1";
	private InboundHTTPRequest request;
	private Locale locale = Locale.getDefault();
	
	public OutboundHTTPResponse()
	{
	}
	
	public OutboundHTTPResponse( InboundHTTPRequest request )
	{
		// The response registers itself with the request and sets the Connection header from the
		// request's version and keep-alive flag. The request must therefore already have a channel
		// and a version.
		this.channel = request.getChannel();
		this.request = request;
		request.setHTTPResponse( this );
		setKeepAlive( request );
	}
	
	/**
	 * return a string version of this
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( version ).append( ' ' ).append( status ).append( ' ' ).append( message ).append( '\n' );
		buffer.append( headers.toString() );
		return buffer.toString();
	}
	
	public IChannel getChannel()
	{
		return channel;
	}
	
	public void setChannel( IChannel channel )
	{
		this.channel = channel;
	}
	
	public void setVersion( String version )
	{
		this.version = version;
	}
	
	public int getContentLength()
	{
		return headers.getContentLength();
	}
	
	public void setContentLength( int length )
	{
		headers.setContentLength( length );
	}
	
	/**
	 * set the content type for this response
	 */
	public synchronized void setContentType( String contentType )
	{
		if( contentType == null )
		{
			return;
		}
		// A content type without a charset is treated as ISO-8859-1. The locale follows from the
		// charset through the encoding name mapper and falls back to the JVM default.
		String mimeCharset = HTTPServletUtil.getContentTypeCharset( contentType );
		if( mimeCharset == null )
		{
			mimeCharset = "ISO-8859-1"; 
		}
		locale = HTTPContext.getEncodingNameMapper().getLocale( mimeCharset );  
		if( locale == null )
		{
			locale = (Locale.getDefault());
		}
		encoding = (mimeCharset);
		headers.setContentType( contentType );
	}
	
	/**
	 * return the character encoding that will be used in this reponse
	 */
	public String getCharacterEncoding()
	{
		return encoding;
	}
	
	/**
	 * write the response headers if they have not been written yet
	 */
	public void flushHeaders() throws IOException
	{
		// Makes flushing repeatable, so sendError and flushBuffer can both call it without writing
		// the header block twice.
		if( flushedHeaders )
		{
			return;
		}
		writeHeaders();
		flushedHeaders = true;
		committed = (true);
	}
	
	/**
	 * write the headers
	 */
	public void writeHeaders() throws IOException
	{
		// Writes a status line such as "HTTP/1.1 404 Not Found", then the headers, then an empty
		// line ending the block. It does not set flushedHeaders, so calling it directly twice
		// writes the block twice.
		OutputStream output = channel.getOutputStream();
		
		output.write( StringEncodings.toProtocolEncoding( version ) );
		output.write( ' ' );
		output.write( StringEncodings.toProtocolEncoding( Integer.toString( status ) ) );
		output.write( ' ' );
		output.write( StringEncodings.toProtocolEncoding( message ) );
		output.write( EOL );
		
		headers.writeHeaders( output );
		output.write( EOL );
	}
	
	public void clearHeaders()
	{
		headers.clearHeaders();
	}
	
	public MIMEHeaders getHeaders()
	{
		return headers;
	}
	
	public void setHeaders( MIMEHeaders headers )
	{
		this.headers = headers;
	}
	
	public String getHeader( String header )
	{
		return headers.getHeader( header );
	}
	
	/**
	 * returns a boolean indicating whether the response has the given header
	 */
	public boolean containsHeader( String header )
	{
		return headers.containsHeader( header );
	}
	
	/**
	 * set the value of the header
	 */
	public void setHeader( String header, String value )
	{
		// Null names or values are ignored without error.
		if( header == null || value == null )
		{
			return;
		}
		// Content-Type goes through setContentType so the encoding and locale fields change with
		// it.
		if( "Content-Type".equals( header ) )
		{
			setContentType( value );
		}
		else
		{
			headers.setHeader( header, value );
		}
	}
	
	/**
	 * add a header value
	 */
	public void addHeader( String header, String value )
	{
		if( header == null || value == null )
		{
			return;
		}
		// As in setHeader, a Content-Type is set rather than appended, and the encoding and locale
		// follow it.
		if( "Content-Type".equals( header ) )
		{
			setContentType( value );
		}
		else
		{
			headers.addHeader( header, value );
		}
	}
	
	/**
	 * get a header value as an int
	 */
	public int getIntHeader( String header )
	{
		return headers.getIntHeader( header );
	}
	
	/**
	 * set the value of the header as an int
	 */
	public void setIntHeader( String header, int value )
	{
		headers.setIntHeader( header, value );
	}
	
	/**
	 * add a header value as an int
	 */
	public void addIntHeader( String header, int value )
	{
		headers.addIntHeader( header, value );
	}
	
	/**
	 * set the value of the header as a date
	 */
	public void setDateHeader( String header, long value )
	{
		headers.setDateHeader( header, value );
	}
	
	/**
	 * add a header value as a date
	 */
	public void addDateHeader( String header, long value )
	{
		headers.addDateHeader( header, value );
	}
	
	/**
	 * set the locale for this message
	 */
	public void setLocale( Locale locale )
	{
		if( locale == null )
		{
			return;
		}
		this.locale = locale;
		
		String contentType = getHeader( "Content-Type" );
		
		String language = locale.getLanguage();
		// The charset is chosen from the locale's language. When the mapper knows none, the
		// previous encoding stays.
		String mimeCharset = HTTPContext.getEncodingNameMapper().getMimeCharset( language );
		if( mimeCharset != null )
		{
			encoding = mimeCharset;
		}
		
		// Locale.toString gives forms such as "en_US", which is sent as "en-US".
		String contentLanguage = locale.toString();
		contentLanguage = contentLanguage.replace( '_', '-' );
		setHeader( "Content-Language", contentLanguage );
		
		if( contentType == null )
		{
			return;
		}
		//set the charset on the outgoing Content-Type header
		headers.setContentType( HTTPServletUtil.setContentTypeCharset( contentType, encoding ) );
	}
	
	/**
	 * get the locale for this message
	 */
	public Locale getLocale()
	{
		return locale;
	}
	
	/**
	 * resets any data that exists in the buffer as well as the headers.
	 * 
	 * @exception IllegalStateException if the response has already been committed
	 */
	public void reset() throws IllegalStateException
	{
		resetBuffer();
		clearHeaders();
	}
	
	/*
	 * clear the current buffer.
	 * @exception IllegalStateException if the response has already been committed
	 */
	public void resetBuffer() throws IllegalStateException
	{
		// Unlike internalResetBuffer, this throws once committed. When the stream is unbuffered or
		// a writer is in use, there is nothing to clear.
		if( committed )
		{
			throw new IllegalStateException( "cannot reset after flush" );
		}
		if( outputStream instanceof BufferedServletOutput )
		{
			( (BufferedServletOutput)outputStream ).resetBuffer();
		}
	}
	
	/**
	 * reset the buffer if we have not yet written anything out. we use this for internal processing
	 */
	public void internalResetBuffer()
	{
		if( committed )
		{
			return;
		}
		if( outputStream instanceof BufferedServletOutput )
		{
			( (BufferedServletOutput)outputStream ).resetBuffer();
		}
	}
	
	/**
	 * flush any data in the buffers
	 */
	public void flushBuffer() throws IOException
	{
		// With neither a stream nor a writer, nothing has been written yet. The headers are
		// written and the channel is flushed, committing a response with no body.
		if( outputStream != null )
		{
			outputStream.flush();
		}
		else if( writer != null )
		{
			writer.flush();
		}
		else
		{
			//if we have nothing to output then flush the headers
			flushHeaders();
			channel.getOutputStream().flush();
		}
		committed = (true);
	}
	
	/**
	 * returns a boolean indicating whether the response has been committed
	 */
	public boolean isCommitted()
	{
		return committed;
	}
	
	/**
	 * return the size of the outgoing buffer
	 */
	public int getBufferSize()
	{
		return bufferSize;
	}
	
	/**
	 * set the size of the buffer
	 * 
	 * @exception IllegalStateException if called after response has been committed
	 */
	public void setBufferSize( int bufferSize )
	{
		if( isCommitted() )
		{
			throw new IllegalStateException( "cannot set buffer once output committed" );
		}
		// With a buffered stream already open, the size can change only before any bytes are
		// written. For example, after writing 10 bytes the call throws even though nothing was
		// committed.
		if( outputStream != null && outputStream instanceof BufferedServletOutput )
		{
			BufferedServletOutput bufferedOutputStream = (BufferedServletOutput)outputStream;
			if( bufferedOutputStream.getBytesWritten() > 0 )
			{
				throw new IllegalStateException( "cannot set buffer once output written" );
			}
			bufferedOutputStream.setBufferSize( bufferSize );
		}
		this.bufferSize = bufferSize;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	/**
	 * set the status code
	 */
	public void setStatus( int status )
	{
		// The message comes from HTTPError, so setStatus(404) sets "Not Found" and an unknown code
		// gets a generated "Response Status" text.
		setStatus( status, HTTPError.getStatusMessage( status ) );
	}
	
	/**
	 * set the status code and message together
	 */
	public void setStatus( int status, String message )
	{
		this.status = status;
		this.message = message;
	}
	
	/**
	 * send the error status and flush the headers
	 */
	public void sendError( int status ) throws IOException
	{
		// The flushHeaders that follows does nothing, since the inner sendError has already
		// written the headers.
		sendError( status, HTTPError.getStatusMessage( status ) );
		//should we write the headers or another version ?
		flushHeaders();
	}
	
	/**
	 * send the error status with the given status message and flush the headers
	 */
	public void sendError( int status, String message ) throws IOException
	{
		setStatus( status, message );
		this.message = message;
		//should we write the headers or another version ?
		flushHeaders();
	}
	
	/**
	 * add a cookie to the response
	 */
	public void addCookie( Cookie cookie )
	{
		// Version 0 cookies go in Set-Cookie and later versions in Set-Cookie2. addHeader keeps
		// any cookies already set.
		if( cookie.getVersion() == 0 )
		{
			//version 0
			addHeader( "Set-Cookie", Cookies.toString( cookie ) );
		}
		else
		{
			addHeader( "Set-Cookie2", Cookies.toString( cookie ) );
		}
	}
	
	public void setKeepAlive( InboundHTTPRequest request )
	{
		// A header is needed only for the non-default case: HTTP/1.0 closes by default, and
		// HTTP/1.1 keeps the connection alive by default.
		if( request.getVersion().equals( "HTTP/1.0" ) && request.isKeepAlive() )
		{
			setHeader( "Connection", "Keep-Alive" );
		}
		else if( request.getVersion().equals( "HTTP/1.1" ) && !request.isKeepAlive() )
		{
			setHeader( "Connection", "Close" );
		}
	}
	
	/**
	 * return the url unchanged; no session id is encoded into it
	 */
	public String encodeRedirectURL( String url )
	{
		return url;
	}
	
	/**
	 * deprecated - replaced by encodeRedirectURL()
	 */
	public String encodeRedirectUrl( String url )
	{
		return encodeRedirectURL( url );
	}
	
	/**
	 * return the url unchanged; no session id is encoded into it
	 */
	public String encodeURL( String url )
	{
		return url;
	}
	
	/**
	 * deprecated - replaced by encodeURL()
	 */
	public String encodeUrl( String url )
	{
		return encodeURL( url );
	}
	
	/**
	 * send a redirect to the client
	 */
	public void sendRedirect( String location ) throws IOException
	{
		if( isCommitted() )
		{
			throw new IllegalStateException( "cannot redirect, response already committed" );
		}
		if( location == null )
		{
			throw new IllegalArgumentException( "redirect location cannot be null" );
		}
		//the current location has not been rewritten accordingly
		String absoluteLocation = location;
		
		XURL xurl = new XURL( location );
		// A location with no protocol is relative and is made absolute from the paired request, so
		// a response built without one throws here.
		if( xurl.getProtocol() == null )
		{ //relative path
		
			//if the locaiton is an absoluteURI i.e. starts with / then we prepend the serverName
			if( request == null )
			{
				throw new IllegalStateException( "cannot rewrite redirect location, no corresponding request found" );
			}
			// A location starting with "/" is appended to the web server's base URL, with the host
			// replaced by the server name the request addressed. The protocol, port and file of
			// that base URL are kept.
			if( location.startsWith( "/" ) )
			{
				String hostName = request.getServerName();
				XURL baseXURL = request.getContext().getWebServer().getXURL();
				baseXURL = new XURL( baseXURL.getProtocol(), hostName, baseXURL.getPort(), baseXURL.getFile(), baseXURL.getReference() );
				String baseURI = baseXURL.toString();
				absoluteLocation = baseURI + location;
			}
			else
			{
				//if the URI is relative i.e. does not start with / then we prepend the
				//full context path + full request path (hostname + file) to the Location value
				String baseURI = new String( HttpUtils.getRequestURL( request ) );
				int lastSlashIndex = baseURI.lastIndexOf( "/" );
				if( lastSlashIndex != -1 )
				{
					baseURI = baseURI.substring( 0, lastSlashIndex + 1 );
				}
				absoluteLocation = baseURI + location;
			}
		}
		
		//reset the buffer and any existing streams
		internalResetBuffer();
		resetStreams();
		
		//now set the header and status cpde
		setStatus( HttpServletResponse.SC_MOVED_TEMPORARILY );
		setHeader( "Location", absoluteLocation );
		//escape the location before placing it in the html body
		String escapedLocation = location.replace( "&", "&amp;" ).replace( "<", "&lt;" ).replace( ">", "&gt;" ).replace( "\"", "&quot;" );
		byte[] bytes = StringEncodings.toProtocolEncoding( "redirect to <a href=\"" + escapedLocation + "\"/>" );
		// The body length is set in the headers before any body bytes are written.
		setContentLength( bytes.length );
		getOutputStream().write( bytes );
		// Flushing commits the redirect, so later resets and redirects throw.
		flushBuffer();
	}
	
	/**
	 * return the output stream for writing bytes to the response
	 * 
	 * @exception IllegalStateException if getWriter is called first
	 */
	public ServletOutputStream getOutputStream() throws IOException
	{
		if( outputStream != null )
		{
			return outputStream;
		}
		if( writer != null )
		{
			throw new IllegalStateException( "getWriter already called on this ServletResponse" );
		}
		
		OutputStream output = channel.getOutputStream();
		// HEAD requests get a stream built with writeOutput false. With no paired request,
		// writeOutput is always true.
		boolean writeOutput = ( request == null || !request.getMethod().equalsIgnoreCase( "HEAD" ) );
		
		if( this.bufferSize == 0 )
		{
			//no buffer size set
			outputStream = new ServletOutput( this, output, writeOutput );
		}
		else
		{
			outputStream = new BufferedServletOutput( new ServletOutput( this, output ), bufferSize, writeOutput );
		}
		return outputStream;
	}
	
	/**
	 * return a PrintWriter for writing characters to the ouput
	 * 
	 * @exception IllegalStateException if getOutputStream is called first
	 * @exception UnsupportedEncodingException if this response encoding is not supported
	 *            
	 */
	public PrintWriter getWriter() throws IOException
	{
		// getWriter and getOutputStream exclude each other. Repeated calls to the same one return
		// the same object.
		if( writer != null )
		{
			return writer;
		}
		if( this.outputStream != null )
		{
			throw new IllegalStateException( "getOutputStream already called on this ServletResponse" );
		}
		boolean writeOutput = ( request == null || !request.getMethod().equalsIgnoreCase( "HEAD" ) );
		// The writer sits on an unbuffered ServletOutput whatever bufferSize is, and uses the XML
		// encoding name that XMLEncodings gives for the response encoding.
		ServletOutput outputStream = new ServletOutput( this, channel.getOutputStream(), writeOutput );
		if( encoding == null )
		{
			encoding = "ISO-8859-1";
		}
		writer = new PrintWriter( new OutputStreamWriter( outputStream, XMLEncodings.getXMLEncoding( encoding ) ) );
		return writer;
	}
	
	/**
	 * reset the streams
	 */
	public void resetStreams() throws IOException
	{
		// reset runs only while uncommitted, since it would throw afterwards. The stream fields
		// are cleared in either case.
		if( !isCommitted() )
		{
			reset();
		}
		outputStream = null;
		writer = null;
	}
}
