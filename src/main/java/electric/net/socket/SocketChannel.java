package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.Context;
import electric.util.XURL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * a channel over a socket, with buffered streams
 */
public class SocketChannel implements IChannel
{
	private Socket socket;
	private String protocol;
	private InputStream input;
	private OutputStream output;
	private int state = 1;
	private int timeout;
	private boolean keepAlive;
	private boolean keptAlive;
	private int keepAliveTimeout;
	private long bytesRead;
	private long bytesWritten;

	/**
	 * the context property "keepAliveTimeout" gives the seconds the channel may idle in a pool (10)
	 */
	public SocketChannel( Socket socket, String protocol, Context context ) throws IOException
	{
		this.socket = socket;
		this.protocol = protocol;
		keepAliveTimeout = ( context == null ) ? 10 : context.getIntProperty( "keepAliveTimeout", 10 );
		input = new BufferedInputStream( new FilterInputStream( socket.getInputStream() )
		{
			public int read() throws IOException
			{
				int c = super.read();
				if( c != -1 ) bytesRead++;
				return c;
			}

			public int read( byte[] bytes, int offset, int length ) throws IOException
			{
				int count = super.read( bytes, offset, length );
				if( count > 0 ) bytesRead += count;
				return count;
			}
		} );
		output = new BufferedOutputStream( new FilterOutputStream( socket.getOutputStream() )
		{
			public void write( int b ) throws IOException
			{
				out.write( b );
				bytesWritten++;
			}

			public void write( byte[] bytes, int offset, int length ) throws IOException
			{
				out.write( bytes, offset, length );
				bytesWritten += length;
			}
		} );
	}

	public Socket getSocket()
	{
		return socket;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public InputStream getInputStream()
	{
		return input;
	}

	public OutputStream getOutputStream()
	{
		return output;
	}

	public void setState( int state )
	{
		this.state = state;
	}

	public int getState()
	{
		return state;
	}

	/**
	 * sets the read timeout in milliseconds, 0 for none
	 */
	public void setTimeout( int timeout ) throws IOException
	{
		this.timeout = timeout;

		if( socket != null )
		{
			socket.setSoTimeout( timeout );
		}
	}

	public int getTimeout()
	{
		return timeout;
	}

	public void setKeepAlive( boolean keepAlive )
	{
		this.keepAlive = keepAlive;
	}

	public boolean getKeepAlive()
	{
		return keepAlive;
	}

	/**
	 * set when the channel was kept open after a message
	 */
	public void setKeptAlive( boolean keptAlive )
	{
		this.keptAlive = keptAlive;
	}

	public boolean getKeptAlive()
	{
		return keptAlive;
	}

	public int getKeepAliveTimeout()
	{
		return keepAliveTimeout;
	}

	public long getBytesRead()
	{
		return bytesRead;
	}

	public long getBytesWritten()
	{
		return bytesWritten;
	}

	/**
	 * starts the counts and the state afresh, as on a new connection
	 */
	public void reset()
	{
		bytesRead = 0;
		bytesWritten = 0;
		keptAlive = false;
		state = 1;
	}

	/**
	 * @return the xurl of the other end, or null once closed
	 */
	public XURL getRemoteXURL()
	{
		Socket current = socket;

		if( current == null )
		{
			return null;
		}

		return new XURL( protocol, current.getInetAddress().getHostAddress(), current.getPort(), "", null );
	}

	/**
	 * flushes and closes the socket; afterwards getSocket() answers null
	 */
	public synchronized void close() throws IOException
	{
		if( socket == null )
		{
			return;
		}

		Socket closing = socket;
		socket = null;

		try
		{
			output.flush();
		}
		catch( IOException exception )
		{
		}
		finally
		{
			closing.close();
		}
	}

	public String toString()
	{
		return "SocketChannel(" + socket + ")";
	}
}
