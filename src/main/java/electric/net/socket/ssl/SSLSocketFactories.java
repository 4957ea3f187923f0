/*
 * builds the client and server sockets of protocol "ssl". Each call picks a factory: if the
 * context holds a "keyManager" property, a TLS factory is built through SSLManagerFactories from
 * that key manager and a null trust manager; otherwise the factory comes from one shared provider.
 * The provider is made on first need under the class lock and kept for later calls. A null factory
 * from either source becomes an IOException.
 */
package electric.net.socket.ssl;

import electric.net.socket.ISocketFactory;
import electric.net.socket.ssl.providers.SSLManagerFactories;
import electric.net.socket.ssl.providers.jsseri.JSSERIProvider;
import electric.util.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * the socket factory of protocol "ssl", under https. A context property "keyManager" (made by
 * SSLManagerFactories) gives the keys; otherwise the JSSE provider reads the key and trust stores
 * named by the javax.net.ssl system properties.
 */
public final class SSLSocketFactories implements ISocketFactory
{
	private static ISSLProvider provider;

	private static synchronized ISSLProvider getProvider() throws IOException
	{
		if( provider == null )
		{
			try
			{
				// if the constructor throws, provider stays null, so the next call tries again.
				provider = new JSSERIProvider();
			}
			catch( Exception exception )
			{
				// any exception, runtime ones too, is rethrown as an IOException with the cause
				// kept, so callers only handle IOException.
				throw (IOException)new IOException( "cannot start SSL: " + exception ).initCause( exception );
			}
		}

		return provider;
	}

	private static Object getKeyManager( Context context )
	{
		return ( context == null ) ? null : context.getProperty( "keyManager" );
	}

	private static SSLSocketFactory getSocketFactory( Context context ) throws IOException
	{
		Object keyManager = getKeyManager( context );
		// a key manager skips getProvider entirely, so such a call never starts the provider.
		SSLSocketFactory factory = ( keyManager == null ) ? getProvider().getSSLSocketFactory( context ) : SSLManagerFactories.createSocketFactory( keyManager, null );

		// SSLManagerFactories answers null on failure; here that becomes an exception.
		if( factory == null )
		{
			throw new IOException( "no SSL socket factory" );
		}

		return factory;
	}

	public Socket createSocket( Socket socket, String host, int port, boolean autoclose, Context context ) throws IOException
	{
		return getSocketFactory( context ).createSocket( socket, host, port, autoclose );
	}

	public Socket createSocket( InetAddress host, int port, Context context ) throws IOException
	{
		return getSocketFactory( context ).createSocket( host, port );
	}

	public Socket createSocket( InetAddress localHost, int localPort, InetAddress host, int port, Context context ) throws IOException
	{
		// the javax factory takes the remote host and port first, then the local ones, the reverse
		// of this method's order.
		return getSocketFactory( context ).createSocket( host, port, localHost, localPort );
	}

	public ServerSocket createServerSocket( int port, int backlog, InetAddress address, Context context ) throws IOException
	{
		Object keyManager = getKeyManager( context );
		SSLServerSocketFactory factory = ( keyManager == null ) ? getProvider().getSSLServerSocketFactory( context ) : SSLManagerFactories.createServerSocketFactory( keyManager, null );

		if( factory == null )
		{
			throw new IOException( "no SSL server socket factory" );
		}

		return factory.createServerSocket( port, backlog, address );
	}

	public String getProtocol()
	{
		return "ssl";
	}
}
