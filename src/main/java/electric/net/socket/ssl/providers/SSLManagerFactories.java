package electric.net.socket.ssl.providers;

import electric.net.socket.ssl.providers.jsseri.JSSESSLManagerFactory;

import java.security.KeyStore;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * makes key managers and SSL socket factories with the JSSE manager factory
 */
public final class SSLManagerFactories
{
	private static ISSLManagerFactory factory;

	private static synchronized ISSLManagerFactory getFactory()
	{
		if( factory == null )
		{
			factory = new JSSESSLManagerFactory();
		}

		return factory;
	}

	/**
	 * @return the key manager, or null on failure; a null algorithm takes the default
	 */
	public static Object createKeyManager( KeyStore keyStore, String password, String algorithm )
	{
		return getFactory().createKeyManager( keyStore, password, algorithm );
	}

	/**
	 * @return a TLS socket factory with the managers, or null on failure
	 */
	public static SSLSocketFactory createSocketFactory( Object keyManager, Object trustManager )
	{
		Object context = getFactory().createSSLContext( "TLS", new SSLContextInfo( keyManager, trustManager ) );
		return ( context == null ) ? null : getFactory().createSocketFactory( context );
	}

	/**
	 * @return a TLS server socket factory with the managers, or null on failure
	 */
	public static SSLServerSocketFactory createServerSocketFactory( Object keyManager, Object trustManager )
	{
		Object context = getFactory().createSSLContext( "TLS", new SSLContextInfo( keyManager, trustManager ) );
		return ( context == null ) ? null : getFactory().createServerServerFactory( context );
	}
}
