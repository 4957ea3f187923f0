/*
 * Builds JSSE trust managers, key managers and SSL contexts through the com.sun.net.ssl API, and
 * derives client and server socket factories from those contexts. The usual order is to create a
 * key manager and a trust manager from keystores, place them in an SSLContextInfo, pass that to
 * createSSLContext, and hand the resulting context to createSocketFactory or
 * createServerServerFactory. The create methods never throw: any failure is logged as an exception
 * event and returned as null, so callers must check each result before using it in the next step.
 */
package electric.net.socket.ssl.providers.jsseri;

import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import electric.glue.IGLUELoggingConstants;
import electric.net.socket.ssl.providers.ISSLManagerFactory;
import electric.net.socket.ssl.providers.SSLContextInfo;
import electric.util.log.Log;

import java.security.KeyStore;
import java.security.Security;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class JSSESSLManagerFactory implements ISSLManagerFactory, IGLUELoggingConstants {

    /**
     * default algorithm when creating a trust or key manager
     */
    private String defaultAlgorithm;

    /**
     * JSSESSLManagerFactory constructor
     */
    public JSSESSLManagerFactory() {
        // The default trust manager algorithm is also used for key managers whenever a caller
        // passes a null algorithm.
        defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        // The provider is added only when no provider named SunJSSE is installed, so constructing
        // several factories does not register duplicates.
        if ( Security.getProvider( "SunJSSE" ) == null )
            Security.addProvider( new Provider() );
    }


    /**
     * Creates a trust manager with the specified manager algorithm and keystore. The trust manager is created
     * using the TrustManagerFactory as follows:
     *
     *<pre><code>
     *     TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
     *     trustManagerFactory.init(keyStore);
     *</code></pre>
     *
     *@param keyStore which contains the trusted certificate entries
     *@param algorithm which manages the certificates from the specified keystore
     *@return the trust manager
     */
    public Object createTrustManager( KeyStore keyStore, String algorithm ) {
        try {
            if ( algorithm == null )
                algorithm = defaultAlgorithm;

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance( algorithm );
            // The trust decisions of the returned manager come entirely from the certificate
            // entries in this keystore.
            trustManagerFactory.init( keyStore );
            TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
            // Only the first trust manager the factory produces is returned; a null or empty array
            // gives null.
            if ( trustManagers == null || trustManagers.length == 0 )
                return null;
            else
                return trustManagers[ 0 ];
        }
        catch ( Exception exception ) {
            // Lookup or init failures, such as an unknown algorithm, end here and become a null
            // result rather than an exception.
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.logException( "unable to create trust manager", exception );
            return null;
        }
    }


    /**
     * Creates a key manager with the specified keystore, password, and manager algorithm. The key manager is created
     * using the KeyManagerFactory as follows:
     *
     *<pre><code>
     *    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
     *    keyManagerFactory.init(keyStore, password.toCharArray());
     *</code></pre>
     *
     *@param keyStore which stores the key entries
     *@param algorithm which manages the certificates from the specified keystore
     *@return the key manager
     */
    public Object createKeyManager( KeyStore keyStore, String password, String algorithm ) {
        try {
            if ( algorithm == null )
                algorithm = defaultAlgorithm;

            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance( algorithm );
            // A null password makes toCharArray throw a NullPointerException, which the catch
            // below turns into a null result.
            keyManagerFactory.init( keyStore, password.toCharArray() );
            KeyManager keyManagers[] = keyManagerFactory.getKeyManagers();
            // Only the first key manager is kept; a null or empty array gives null.
            if ( keyManagers == null || keyManagers.length == 0 )
                return null;
            else
                return keyManagers[ 0 ];
        }
        catch ( Exception exception ) {
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.logException( "unable to create key manager", exception );
            return null;
        }
    }


    /**
     * Creates an SSLContext from the given protocol and SSLContextInfo. The SSLContext is created using the SSLContext
     * as follows:
     *
     *<pre><code>
     *     SSLContext sslContext = SSLContext.getInstance(protocol);
     *     sslContext.init( new KeyManager[] { keyManager }, new TrustManager[] { trustManager }, null );
     *</code></pre>
     *
     *@return the SSLContext
     */
    public Object createSSLContext( String protocol, SSLContextInfo contextInfo ) {
        try {
            // A manager of any other type fails these casts, and the ClassCastException ends in
            // the catch with a null result.
            KeyManager keyManager = (KeyManager)contextInfo.getKeyManager();
            TrustManager trustManager = (TrustManager)contextInfo.getTrustManager();

            SSLContext sslContext = SSLContext.getInstance( protocol );
            // A missing manager is passed as a null array, never as a one-element array holding
            // null, so SSLContext applies its own default for that side.
            KeyManager keyManagers[] = ( keyManager == null ) ? null : new KeyManager[] { keyManager } ;
            TrustManager trustManagers[] = ( trustManager == null ) ? null : new TrustManager[] { trustManager };
            // The null random source lets the context pick its own SecureRandom.
            sslContext.init( keyManagers, trustManagers, null );
            return sslContext;
        }
        catch ( Exception exception ) {
            if ( Log.isLogging( EXCEPTION_EVENT ) )
                Log.logException( "JSSESSLManagerFactory.createSSLContext()", exception );
            return null;
        }
    }


    /**
     * Creates an SSLServerSocketFactory from the given SSL context. The factory is created using the SSLContext
     * as follows:
     *
     *<pre><code>
     *     ((SSLContext)context).getServerSocketFactory();
     *</code></pre>
     *
     *@param context generated by a call to createSSLContext(String,SSLContextInfo)
     *@return the SSLServerSocketFactory
     */
    public SSLServerSocketFactory createServerServerFactory( Object context ) {
        // The argument must be a com.sun.net.ssl SSLContext; a null context, which
        // createSSLContext returns on failure, throws NullPointerException here.
        return ((SSLContext)context).getServerSocketFactory();
    }


    /**
     * Creates an SSLSocketFactory from the given SSL context. The factory is created using the SSLContext
     * as follows:
     *
     *<pre><code>
     *     ((SSLContext)context).getSocketFactory();
     *</code></pre>
     *
     *@param context generated by a call to createSSLContext(String,SSLContextInfo)
     *@return the SSLSocketFactory
     */
    public SSLSocketFactory createSocketFactory( Object context ) {
        // As with the server factory, a null or wrongly typed context throws instead of returning
        // null.
        return ((SSLContext)context).getSocketFactory();
    }
}
