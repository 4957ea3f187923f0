package electric.http;

import electric.http.cookies.ClientCookie;
import electric.net.socket.SocketChannel;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * the response a client reads from a channel; the whole body is read with the headers, so the
 * channel is ready for the next request at once
 */
public final class InboundHTTPResponse implements IHTTPConstants
{
	private SocketChannel channel;
	private boolean tunnel;
	private String version;
	private int status;
	private String message;
	private MIMEHeaders headers;
	private byte[] content;
	private boolean delimited = true;

	public InboundHTTPResponse( HTTPMessage message )
	{
		channel = message.getChannel();
	}

	/**
	 * the response to a request written on its own channel, such as a CONNECT to a proxy
	 */
	public InboundHTTPResponse( OutboundHTTPRequest request )
	{
		channel = request.getChannel();
		tunnel = CONNECT.equals( request.getMethod() );
	}

	/**
	 * reads the status line, the headers and the body, skipping interim 1xx responses
	 */
	public void readHeaders() throws IOException
	{
		InputStream input = channel.getInputStream();

		do
		{
			String line = Streams.readLine( input );
			while( line != null && line.length() == 0 )
			{
				line = Streams.readLine( input );
			}

			if( line == null )
			{
				throw new EOFException( "no HTTP response" );
			}

			int space = line.indexOf( ' ' );
			int end = line.indexOf( ' ', space + 1 );
			try
			{
				version = line.substring( 0, space );
				status = Integer.parseInt( ( end < 0 ) ? line.substring( space + 1 ).trim() : line.substring( space + 1, end ) );
			}
			catch( RuntimeException exception )
			{
				throw new IOException( "bad HTTP status line: " + line );
			}

			message = ( end < 0 ) ? "" : line.substring( end + 1 );
			headers = MIMEHeaders.read( input );
			if( headers == null )
			{
				throw new EOFException( "HTTP response headers ended early" );
			}
		}
		while( status / 100 == 1 );

		content = ( ( tunnel && status == SC_OK ) || status == 204 || status == 304 ) ? new byte[ 0 ] : readContent( input );
	}

	private byte[] readContent( InputStream input ) throws IOException
	{
		int length = headers.getContentLength();

		if( CHUNKED.equalsIgnoreCase( headers.getHeader( TRANSFER_ENCODING ) ) )
		{
			return Streams.readFully( new ChunkedInputStream( input ) );
		}
		else if( length < 0 )
		{
			// the body ends when the server closes the connection
			delimited = false;
			return Streams.readFully( input );
		}

		byte[] bytes = new byte[ length ];
		if( Streams.readUpTo( input, bytes, 0, length ) < length )
		{
			throw new EOFException( "HTTP response body ended early" );
		}

		return bytes;
	}

	/**
	 * @return true if the server keeps the connection open after this response
	 */
	public boolean isKeepAlive()
	{
		String connection = headers.getHeader( CONNECTION );

		if( !delimited || CLOSE.equalsIgnoreCase( connection ) )
		{
			return false;
		}

		return HTTP_1_1.equals( version ) || KEEP_ALIVE.equalsIgnoreCase( connection );
	}

	public int getStatus()
	{
		return status;
	}

	public String getMessage()
	{
		return message;
	}

	public String getHeader( String name )
	{
		return headers.getHeader( name );
	}

	public Enumeration getHeaders( String name )
	{
		return headers.getHeaders( name );
	}

	/**
	 * @return the body
	 */
	public InputStream getInputStream()
	{
		return new ByteArrayInputStream( content );
	}

	/**
	 * @return the cookies of the Set-Cookie headers, or null if none
	 */
	public ClientCookie[] getCookies( String requestURI )
	{
		Vector cookies = new Vector();

		for( Enumeration values = headers.getHeaders( SET_COOKIE_0 ); values.hasMoreElements(); )
		{
			try
			{
				ClientCookie[] parsed = ClientCookie.parse( (String)values.nextElement(), requestURI );
				for( int i = 0; i < parsed.length; i++ )
				{
					cookies.addElement( parsed[ i ] );
				}
			}
			catch( IllegalArgumentException exception )
			{
				// a malformed cookie is dropped
			}
		}

		return cookies.isEmpty() ? null : (ClientCookie[])cookies.toArray( new ClientCookie[ cookies.size() ] );
	}

	public String toString()
	{
		return version + " " + status + " " + message + "\n" + headers;
	}
}
