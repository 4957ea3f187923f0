package electric.http;

import electric.http.cookies.ClientCookie;
import electric.net.socket.SocketChannel;
import electric.util.XURL;
import electric.util.http.IHTTPConstants;
import electric.util.io.ISource;
import electric.util.mime.MIMEHeaders;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * an HTTP request a client writes to a channel: the request line, the headers and the body from a source
 */
public final class OutboundHTTPRequest implements IHTTPConstants
{
	private String method = POST;
	private String requestURI = "/";
	private String version = HTTP_1_1;
	private MIMEHeaders headers = new MIMEHeaders();
	private Vector cookies = new Vector();
	private ISource source;
	private SocketChannel channel;
	private boolean flushedHeader;

	public void setMethod( String method )
	{
		this.method = method;
	}

	public String getMethod()
	{
		return method;
	}

	public void setVersion( String version )
	{
		this.version = version;
	}

	public void setRequestURI( String requestURI )
	{
		this.requestURI = requestURI;
	}

	public String getRequestURI()
	{
		return requestURI;
	}

	/**
	 * aims the request at the endpoint: its file becomes the request uri, its host and port the Host header
	 */
	public void setPath( XURL endpoint )
	{
		String file = endpoint.getFile();
		requestURI = ( file == null || file.length() == 0 ) ? "/" : file;
		int port = endpoint.getPort();
		headers.setHeader( HOST, endpoint.getHost() + ( ( port < 0 ) ? "" : ":" + port ) );
	}

	public void setHeader( String name, String value )
	{
		headers.setHeader( name, value );
	}

	public void addHeader( String name, String value )
	{
		headers.addHeader( name, value );
	}

	/**
	 * adds the cookie to the Cookie header, in place of one of the same name
	 */
	public void addCookie( ClientCookie cookie )
	{
		for( int i = cookies.size() - 1; i >= 0; i-- )
		{
			if( ( (ClientCookie)cookies.elementAt( i ) ).getName().equals( cookie.getName() ) )
			{
				cookies.removeElementAt( i );
			}
		}

		cookies.addElement( cookie );
	}

	/**
	 * sets the body; its length becomes the Content-Length
	 */
	public void setSource( ISource source )
	{
		this.source = source;
	}

	/**
	 * @return true if the body can be written again, as on a retry or a redirect
	 */
	public boolean canResendSource()
	{
		return source == null || source.canResend();
	}

	/**
	 * @return true unless the version or the Connection header asks to close after the response
	 */
	public boolean isKeepAlive()
	{
		String connection = headers.getHeader( CONNECTION );

		if( HTTP_1_0.equals( version ) )
		{
			return KEEP_ALIVE.equalsIgnoreCase( connection );
		}

		return !CLOSE.equalsIgnoreCase( connection );
	}

	public void setChannel( SocketChannel channel )
	{
		this.channel = channel;
	}

	public SocketChannel getChannel()
	{
		return channel;
	}

	public void setFlushedHeader( boolean flushedHeader )
	{
		this.flushedHeader = flushedHeader;
	}

	/**
	 * writes the request line and the headers to the channel, once
	 */
	public void flushHeader() throws IOException
	{
		if( flushedHeader )
		{
			return;
		}

		if( source != null && source.getLength() >= 0 )
		{
			headers.setContentLength( source.getLength() );
		}
		else if( source == null && POST.equals( method ) )
		{
			headers.setContentLength( 0 );
		}

		OutputStream output = channel.getOutputStream();
		output.write( ( method + " " + requestURI + " " + version ).getBytes( DEFAULT_HTTP_CHARSET ) );
		output.write( EOL );
		headers.writeHeaders( output );

		if( !cookies.isEmpty() )
		{
			output.write( ( COOKIE + ": " + getCookieHeader() ).getBytes( DEFAULT_HTTP_CHARSET ) );
			output.write( EOL );
		}

		output.write( EOL );
		flushedHeader = true;
	}

	/**
	 * writes the body, if any
	 */
	public void writeSource() throws IOException
	{
		if( source != null )
		{
			source.write( channel.getOutputStream() );
		}
	}

	/**
	 * writes the headers if not yet written and flushes the channel
	 */
	public void flush() throws IOException
	{
		flushHeader();
		channel.getOutputStream().flush();
	}

	private String getCookieHeader()
	{
		StringBuffer buffer = new StringBuffer();

		for( int i = 0; i < cookies.size(); i++ )
		{
			buffer.append( ( i == 0 ) ? "" : "; " ).append( cookies.elementAt( i ) );
		}

		return buffer.toString();
	}

	public String toString()
	{
		return method + " " + requestURI + " " + version + "\n" + headers + ( cookies.isEmpty() ? "" : COOKIE + ": " + getCookieHeader() + "\n" );
	}
}
