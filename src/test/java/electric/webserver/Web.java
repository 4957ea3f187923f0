/*
 * helpers shared by the web server tests: write lays down files in ISO-8859-1, creating parent
 * folders, open builds a connection to the server's actual port that does not follow redirects and
 * waits at most 5 s for a read, body and get read the reply or error body, and readResponse parses
 * one raw HTTP response off a socket. EchoServlet replies with what the request looked like to it
 * and counts its destroy calls in destroyed.
 */
package electric.webserver;

import electric.application.Applications;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * helpers of the web server tests: files, requests and a servlet that tells what it saw
 */
public class Web
{
	/**
	 * static and never reset here, so it counts destroy calls across every test in the JVM so far.
	 */
	public static int destroyed;

	/** answers "name|servletPath|pathInfo|remoteAddr|application"; ?throw=x throws */
	public static class EchoServlet extends HttpServlet
	{
		protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
		{
			if( request.getParameter( "throw" ) != null )
			{
				throw new ServletException( request.getParameter( "throw" ) );
			}

			// a null pathInfo prints as null; the length is set from these bytes so readResponse
			// can read exactly the body.
			byte[] body = ( getServletName() + "|" + request.getServletPath() + "|" + request.getPathInfo() + "|"
				+ request.getRemoteAddr() + "|" + Applications.getCurrentApplication().getName() ).getBytes();
			response.setContentType( "text/plain" );
			response.setContentLength( body.length );
			response.getOutputStream().write( body );
		}

		public void destroy()
		{
			destroyed++;
		}
	}

	public static void write( File file, String text ) throws IOException
	{
		// mkdirs lets nested paths such as sub/index.html or WEB-INF/secret.txt be written in one
		// call.
		file.getParentFile().mkdirs();
		OutputStream output = new FileOutputStream( file );
		output.write( text.getBytes( "ISO-8859-1" ) );
		output.close();
	}

	public static HttpURLConnection open( WebServer server, String path ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection)new URL( "http://localhost:" + server.getXURL().getPort() + path ).openConnection();
		// redirects are not followed so the tests can see the 302 and its Location header.
		connection.setInstanceFollowRedirects( false );
		connection.setReadTimeout( 5000 );
		return connection;
	}

	/**
	 * @return the body of the response, or of the error
	 */
	public static String body( HttpURLConnection connection ) throws IOException
	{
		// for a status of 400 or above the error stream holds the body; when it is null the result
		// is an empty string.
		InputStream input = ( connection.getResponseCode() >= 400 ) ? connection.getErrorStream() : connection.getInputStream();
		return ( input == null ) ? "" : read( input, -1 );
	}

	public static String get( WebServer server, String path ) throws IOException
	{
		return body( open( server, path ) );
	}

	/**
	 * @return the status line, headers and body of one response whose length is given
	 */
	public static String readResponse( InputStream input ) throws IOException
	{
		StringBuffer head = new StringBuffer();
		int length = 0;

		// header lines are gathered until the empty line that ends them; if no content-length
		// header comes, length stays 0 and no body is read.
		for( String line = readLine( input ); line.length() > 0; line = readLine( input ) )
		{
			head.append( line ).append( '\n' );

			if( line.toLowerCase().startsWith( "content-length:" ) )
			{
				// 15 is the length of content-length:, so what remains is the number.
				length = Integer.parseInt( line.substring( 15 ).trim() );
			}
		}

		return head + "\n" + read( input, length );
	}

	private static String readLine( InputStream input ) throws IOException
	{
		StringBuffer line = new StringBuffer();

		// carriage returns are dropped so CRLF and LF endings give the same line; end of stream
		// before a newline throws with what was read so far.
		for( int c = input.read(); c != '\n'; c = input.read() )
		{
			if( c == -1 )
			{
				throw new IOException( "closed after " + line );
			}
			if( c != '\r' )
			{
				line.append( (char)c );
			}
		}

		return line.toString();
	}

	public static String read( InputStream input ) throws IOException
	{
		return read( input, -1 );
	}

	private static String read( InputStream input, int length ) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		// stops once length bytes are read or the stream ends; with length -1 the size never
		// equals it, so reading goes on to end of stream.
		for( int c; bytes.size() != length && ( c = input.read() ) != -1; )
		{
			bytes.write( c );
		}

		return bytes.toString( "ISO-8859-1" );
	}
}
