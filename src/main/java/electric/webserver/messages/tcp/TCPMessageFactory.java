package electric.webserver.messages.tcp;

import electric.net.channel.IChannel;
import electric.net.socket.SocketChannel;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.util.http.IHTTPConstants;
import electric.util.io.ChunkedInputStream;
import electric.util.io.Streams;
import electric.util.mime.MIMEHeaders;
import electric.webserver.messages.IMessageFactory;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * reads HTTP requests from a socket channel: the request line, the headers and the body.
 * behind a reverse proxy the client address is read from the header the proxy adds.
 */
public final class TCPMessageFactory implements IMessageFactory, IHTTPConstants
{
	private boolean reverseProxy;

	public TCPMessageFactory()
	{
	}

	public TCPMessageFactory( boolean reverseProxy )
	{
		this.reverseProxy = reverseProxy;
	}

	/**
	 * @return the next request, or null at the end of the stream, on a read timeout or
	 * on a malformed request line
	 */
	public InboundHTTPRequest createRequest( SocketChannel channel ) throws IOException
	{
		InputStream input = channel.getInputStream();

		try
		{
			String line;
			do
			{
				// blank lines may come before a request
				line = Streams.readLine( input );
			}
			while( line != null && line.length() == 0 );

			if( line == null )
			{
				return null;
			}

			StringTokenizer tokens = new StringTokenizer( line, " " );
			if( tokens.countTokens() < 2 )
			{
				return null;
			}

			String method = tokens.nextToken();
			String uri = tokens.nextToken();
			String version = tokens.hasMoreTokens() ? tokens.nextToken() : HTTP_1_0;
			MIMEHeaders headers = MIMEHeaders.read( input );

			if( headers == null )
			{
				return null;
			}

			InboundHTTPRequest request = new InboundHTTPRequest( channel, method, uri, version, headers, readContent( channel, headers ) );
			String clientAddress = headers.getHeader( PROXY_CLIENT_HOSTADDRESS );

			if( reverseProxy && clientAddress != null )
			{
				request.setRemoteAddr( clientAddress );
			}

			return request;
		}
		catch( InterruptedIOException exception )
		{
			return null;
		}
	}

	public OutboundHTTPResponse createResponse( IChannel channel, InboundHTTPRequest request ) throws IOException
	{
		return ( request == null ) ? null : new OutboundHTTPResponse( request );
	}

	/**
	 * reads the body, chunked or of the given length, answering "Expect: 100-continue" first
	 */
	private static byte[] readContent( SocketChannel channel, MIMEHeaders headers ) throws IOException
	{
		InputStream input = channel.getInputStream();
		long length = headers.getContentLength();
		boolean chunked = CHUNKED.equalsIgnoreCase( headers.getHeader( TRANSFER_ENCODING ) );

		if( chunked )
		{
			input = new ChunkedInputStream( input );
			length = -1;
		}
		else if( length <= 0 )
		{
			return new byte[ 0 ];
		}

		if( CONTINUE_EXPECTATION.equalsIgnoreCase( headers.getHeader( EXPECT ) ) )
		{
			OutputStream output = channel.getOutputStream();
			output.write( CONTINUATION_STATUS );
			output.flush();
		}

		ByteArrayOutputStream content = new ByteArrayOutputStream();
		byte[] buffer = new byte[ 4096 ];

		while( length != 0 )
		{
			int read = input.read( buffer, 0, ( length < 0 ) ? buffer.length : (int)Math.min( buffer.length, length ) );

			if( read == -1 )
			{
				if( length > 0 )
				{
					throw new EOFException( "request body ended early" );
				}
				break;
			}

			content.write( buffer, 0, read );
			if( length > 0 )
			{
				length -= read;
			}
		}

		return content.toByteArray();
	}
}
