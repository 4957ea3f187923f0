package electric.net.socket;

import electric.net.socket.ssl.SSLSocketFactories;
import electric.net.socket.tcp.TCPSocketFactory;
import electric.util.Context;
import electric.util.XURL;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

/**
 * the socket factories, looked up by the protocol of a tcp xurl ("tcp", "ssl")
 */
public final class SocketFactories
{
	private static final Hashtable factories = new Hashtable();

	static
	{
		addFactory( new TCPSocketFactory() );
		addFactory( new SSLSocketFactories() );
	}

	private static void addFactory( ISocketFactory factory )
	{
		factories.put( factory.getProtocol(), factory );
	}

	private static ISocketFactory getFactory( String protocol ) throws IOException
	{
		ISocketFactory factory = (ISocketFactory)factories.get( protocol );

		if( factory == null )
		{
			throw new IOException( "no socket factory for protocol " + protocol );
		}

		return factory;
	}

	/**
	 * connects to the host and port of the xurl
	 */
	public static Socket createSocket( XURL xurl ) throws IOException
	{
		return createSocket( xurl, (Context)null );
	}

	public static Socket createSocket( XURL xurl, Context context ) throws IOException
	{
		return getFactory( xurl.getProtocol() ).createSocket( InetAddress.getByName( xurl.getHost() ), xurl.getPort(), context );
	}

	/**
	 * connects from the local host and port of the second xurl
	 */
	public static Socket createSocket( XURL remote, XURL local, Context context ) throws IOException
	{
		return getFactory( remote.getProtocol() ).createSocket( InetAddress.getByName( local.getHost() ), Math.max( local.getPort(), 0 ), InetAddress.getByName( remote.getHost() ), remote.getPort(), context );
	}

	/**
	 * layers a socket of the xurl's protocol over a connected one, such as ssl over a proxy tunnel
	 */
	public static Socket createSocket( Socket socket, XURL xurl ) throws IOException
	{
		return getFactory( xurl.getProtocol() ).createSocket( socket, xurl.getHost(), xurl.getPort(), true, null );
	}

	/**
	 * binds a server socket to the host and port of the xurl; an empty host binds all interfaces
	 */
	public static ServerSocket createServerSocket( XURL xurl, int backlog, Context context ) throws IOException
	{
		String host = xurl.getHost();
		InetAddress address = ( host == null || host.length() == 0 ) ? null : InetAddress.getByName( host );

		return getFactory( xurl.getProtocol() ).createServerSocket( xurl.getPort(), backlog, address, context );
	}
}
