package electric.net.socket;

import electric.glue.IGLUELoggingConstants;
import electric.net.channel.ChannelsInUse;
import electric.net.channel.IChannelSink;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;
import electric.util.thread.IThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLException;

/**
 * accepts socket connections and hands each to the thread pool, which serves its
 * requests through the channel sink while the channel is kept alive.
 * the context property "maxConnections" limits the open connections (-1 for no limit).
 */
public class SocketServer implements Runnable, IGLUELoggingConstants
{
	private static final int DEFAULT_BACKLOG = 50;

	protected boolean running;
	protected int maxConnections = -1;
	protected XURL xurl;
	protected Context context;
	protected ChannelsInUse channelsInUse;
	protected IThreadPool threadPool;
	protected IChannelSink sink;
	private ServerSocket serverSocket;
	private Thread thread;
	private int connectionCount;

	protected SocketServer()
	{
	}

	/**
	 * binds the server socket at once, so a port 0 in the xurl is replaced by the port chosen
	 */
	public SocketServer( XURL xurl, int backlog, IThreadPool threadPool, IChannelSink sink, Context context ) throws IOException
	{
		init( xurl, backlog, threadPool, sink, context );
		serverSocket = SocketFactories.createServerSocket( xurl, backlog, context );

		if( xurl.getPort() == 0 )
		{
			this.xurl = new XURL( xurl.getProtocol(), xurl.getHost(), serverSocket.getLocalPort(), xurl.getFile(), xurl.getReference() );
		}
	}

	public static int getDefaultBacklog()
	{
		return DEFAULT_BACKLOG;
	}

	protected void init( XURL xurl, int backlog, IThreadPool threadPool, IChannelSink sink, Context context ) throws IOException
	{
		this.xurl = xurl;
		this.threadPool = threadPool;
		this.sink = sink;
		this.context = context;
		maxConnections = context.getIntProperty( "maxConnections", -1 );
		channelsInUse = new ChannelsInUse();
	}

	public XURL getXURL()
	{
		return xurl;
	}

	public void startup() throws IOException
	{
		running = true;
		thread = new Thread( this, "SocketServer " + xurl );
		thread.setDaemon( true );
		thread.start();
	}

	/**
	 * stops accepting, frees the port and closes the open channels
	 */
	public void shutdown()
	{
		running = false;

		try
		{
			if( serverSocket != null )
			{
				serverSocket.close();
			}
		}
		catch( IOException exception )
		{
		}

		if( thread != null && thread != Thread.currentThread() )
		{
			// the port is free once the accepting thread has left accept()
			thread.interrupt();

			try
			{
				thread.join( 1000 );
			}
			catch( InterruptedException exception )
			{
			}
		}

		channelsInUse.closeAll();

		synchronized( this )
		{
			notifyAll();
		}
	}

	public void run()
	{
		while( running )
		{
			try
			{
				if( maxConnections != -1 )
				{
					blockUntilUnderConnectionLimit();
				}

				Socket socket = serverSocket.accept();
				SocketChannel channel;

				try
				{
					socket.setTcpNoDelay( true );
					channel = new SocketChannel( socket, xurl.getProtocol(), context );
				}
				catch( Exception exception )
				{
					try
					{
						socket.close();
					}
					catch( IOException ignore )
					{
					}

					throw exception;
				}

				incrConnectionCount();

				try
				{
					channelsInUse.add( channel );
					threadPool.run( new SocketRequest( this, channel ) );
				}
				catch( Exception exception )
				{
					shutdown( channel );
					throw exception;
				}
			}
			catch( Exception exception )
			{
				if( running && Log.isLogging( EXCEPTION_EVENT ) )
				{
					Log.log( EXCEPTION_EVENT, "problem accepting a connection on " + xurl, exception );
				}
			}
		}
	}

	/**
	 * serves the requests of one channel while it is kept alive, then closes it
	 */
	public void run( SocketRequest request )
	{
		SocketChannel channel = request.getChannel();

		try
		{
			while( running )
			{
				boolean completed = sink.service( channel );
				channel.setState( 2 );

				if( !completed || !channel.getKeepAlive() || channel.getSocket() == null )
				{
					break;
				}
			}
		}
		catch( Exception exception )
		{
			if( isSSLException( exception ) && Log.isLogging( SECURITY_EVENT ) )
			{
				Log.log( SECURITY_EVENT, "problem accepting ssl connection from: " + channel.getRemoteXURL() + ", " + exception );
			}
			else if( running && Log.isLogging( EXCEPTION_EVENT ) )
			{
				Log.log( EXCEPTION_EVENT, exception );
			}
		}
		finally
		{
			shutdown( channel );
		}
	}

	protected synchronized void blockUntilUnderConnectionLimit() throws InterruptedException
	{
		while( running && connectionCount >= maxConnections )
		{
			wait();
		}
	}

	protected synchronized void incrConnectionCount()
	{
		connectionCount++;
	}

	/**
	 * closes the channel and frees its place under the connection limit
	 */
	protected void shutdown( SocketChannel channel )
	{
		try
		{
			channel.close();
		}
		catch( IOException exception )
		{
		}

		channelsInUse.remove( channel );

		synchronized( this )
		{
			connectionCount--;
			notifyAll();
		}
	}

	protected boolean isSSLException( Exception exception )
	{
		return exception instanceof SSLException;
	}
}
