package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.Context;
import electric.util.XURL;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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

	public SocketChannel( Socket socket, String protocol, Context context ) throws IOException
	{
		this.socket = socket;
		this.protocol = protocol;
		input = new BufferedInputStream( socket.getInputStream() );
		output = new BufferedOutputStream( socket.getOutputStream() );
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
