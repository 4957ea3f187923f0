package electric.net.socket;

/**
 * the work of serving one channel, run by the thread pool
 */
public final class SocketRequest implements Runnable
{
	private SocketServer server;
	private SocketChannel channel;

	public SocketRequest( SocketServer server, SocketChannel channel )
	{
		this.server = server;
		this.channel = channel;
	}

	public SocketChannel getChannel()
	{
		return channel;
	}

	public void run()
	{
		server.run( this );
	}
}
