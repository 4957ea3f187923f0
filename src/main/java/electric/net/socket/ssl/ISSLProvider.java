package electric.net.socket.ssl;

import electric.util.Context;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

/**
 * gives the SSL socket factories of one SSL implementation
 */
public interface ISSLProvider
{
	SSLSocketFactory getSSLSocketFactory( Context context );

	SSLServerSocketFactory getSSLServerSocketFactory( Context context );
}
