package electric.net.socket.ssl.providers;

import java.security.KeyStore;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * makes the key and trust managers, SSL contexts and socket factories of one SSL implementation;
 * managers and contexts are of that implementation's types
 */
public interface ISSLManagerFactory
{
	Object createTrustManager( KeyStore keyStore, String algorithm );

	Object createKeyManager( KeyStore keyStore, String password, String algorithm );

	Object createSSLContext( String protocol, SSLContextInfo contextInfo );

	SSLServerSocketFactory createServerServerFactory( Object context );

	SSLSocketFactory createSocketFactory( Object context );
}
