/*
 * Builds one SSL socket factory and one server socket factory through the com.sun.net.ssl JSSE
 * API, at construction or on a later initialize call. initialize registers the SunJSSE provider
 * when absent, then builds key managers and trust managers from the standard javax.net.ssl system
 * properties and hands them, with a freshly seeded SecureRandom, to an "SSL" context. Each
 * key-store and trust-store helper resolves a file location and password into instance fields
 * before the store is loaded, so they must run in that order. Every getter returns the cached
 * factories and ignores any Context argument.
 */
package electric.net.socket.ssl.providers.jsseri;

import com.sun.net.ssl.KeyManager;
import com.sun.net.ssl.KeyManagerFactory;
import com.sun.net.ssl.SSLContext;
import com.sun.net.ssl.TrustManager;
import com.sun.net.ssl.TrustManagerFactory;
import com.sun.net.ssl.internal.ssl.Provider;

import electric.glue.IGLUELoggingConstants;
import electric.net.socket.ssl.ISSLProvider;
import electric.util.Context;
import electric.util.log.Log;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Random;

import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocketFactory;

public class JSSERIProvider implements ISSLProvider, IGLUELoggingConstants
{
	/**
	 * Password used for either store when its javax.net.ssl password property is unset.
	 */
	private static final String DEFAULT_PASSWORD = "changeit";
	
	private static final Random regularRandom = new Random();
	
	private String trustStoreLocation;
	private String trustStorePassword;
	private String keyStoreLocation;
	private String keyStorePassword;
	
	private SSLSocketFactory sslSocketFactory;
	private SSLServerSocketFactory sslServerSocketFactory;
	
	public JSSERIProvider() throws Exception
	{
		initialize();
	}
	
	public void initialize() throws Exception
	{
		try
		{
			initProvider();
		
			SecureRandom secureRandom = new SecureRandom();
			// setSeed supplements rather than replaces the SecureRandom's own seed material.
			secureRandom.setSeed( regularRandom.nextLong() );
			
			SSLContext context = SSLContext.getInstance( "SSL" );
			context.init( getKeyManagers(), getTrustManagers(), secureRandom );
			sslSocketFactory = context.getSocketFactory();
			sslServerSocketFactory = context.getServerSocketFactory();
		}
		catch( Exception exception )
		{
			// Logs and rethrows the original exception; the factory fields are assigned only after
			// success, so they keep their earlier values, null when called from the constructor.
			if( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "exception while initializing JSSE reference implementation", exception );
			
			throw exception;
		}
	}
		
	public SSLSocketFactory getSSLSocketFactory()
	{
		return sslSocketFactory;
	}
	
	public SSLSocketFactory getSSLSocketFactory( Context context )
	{
		return sslSocketFactory;
	}
	
	public SSLServerSocketFactory getSSLServerSocketFactory()
	{
		return sslServerSocketFactory;
	}
	
	public SSLServerSocketFactory getSSLServerSocketFactory( Context context )
	{
		return sslServerSocketFactory;
	}

	///////////////////////////////////////////////////////////////////////
	// SSL Key Store
	///////////////////////////////////////////////////////////////////////
	
	private KeyManager[] getKeyManagers() throws Exception
	{
		// Location and password are resolved into fields first because the loading below reads
		// them.
		initKeyStore();
		initKeyStorePassword();
		
		//keys for Server end points
		String algorithm = Context.getSystemProperty( "sun.SSL.keymanager.type", "SunX509" );
		// The manager algorithm comes from sun.SSL.keymanager.type, defaulting to SunX509, and the
		// store type from javax.net.ssl.keyStoreType, defaulting to the platform default.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance( algorithm );
		
		String keyStoreType = Context.getSystemProperty( "javax.net.ssl.keyStoreType", KeyStore.getDefaultType() );
		KeyStore ks = KeyStore.getInstance( keyStoreType );
		char[] passphrase = keyStorePassword.toCharArray();

		// With no key store location the store is never loaded.
		if( keyStoreLocation != null )
			try( FileInputStream in = new FileInputStream( keyStoreLocation ) )
			{
				ks.load( in, passphrase );
			}
		
		try
		{
			kmf.init( ks, passphrase );
		}
		catch( KeyStoreException e )
		{
			// A KeyStoreException from init, such as one raised for a store that was never loaded,
			// yields null key managers instead of failing initialize.
			return null;
		}
		
		return kmf.getKeyManagers();
	}

	private void initKeyStore()
	{
		// A relative javax.net.ssl.keyStore path is resolved under java.home; an absolute one is
		// kept as given, and an unset one stays null.
		keyStoreLocation = Context.getSystemProperty("javax.net.ssl.keyStore");
		String home = Context.getSystemProperty( "java.home" );
	
		// ensure trailing slash
		if( !home.endsWith( File.separator ) )
			home += File.separator;
		
		if( keyStoreLocation != null )
		{
				// if the keyStore location is absolute, then return
			if( new File( keyStoreLocation ).isAbsolute() )
				return;

				// ensure leading slash
				if( !keyStoreLocation.startsWith( File.separator ) )
					keyStoreLocation = File.separator + keyStoreLocation;

			// build relative keyStore location
			keyStoreLocation = home + keyStoreLocation;
		}
	}
	
	private void initKeyStorePassword()
	{
		keyStorePassword = Context.getSystemProperty("javax.net.ssl.keyStorePassword");

		if( keyStorePassword == null )
			keyStorePassword = DEFAULT_PASSWORD;
	}
	
	///////////////////////////////////////////////////////////////////////
	// SSL Trust Store
	///////////////////////////////////////////////////////////////////////
	
	private TrustManager[] getTrustManagers() throws Exception
	{
		initTrustStore();
		initTrustStorePassword();
		
		//server's cert
		String algorithm = Context.getSystemProperty( "sun.SSL.trustmanager.type", "SunX509" );
		TrustManagerFactory tmf = TrustManagerFactory.getInstance( algorithm );

		String trustStoreType = Context.getSystemProperty( "javax.net.ssl.trustStoreType", KeyStore.getDefaultType() );
		KeyStore ks = KeyStore.getInstance( trustStoreType );

		char[] passphrase = trustStorePassword.toCharArray();

		if( trustStoreLocation != null )
			try( FileInputStream in = new FileInputStream( trustStoreLocation ) )
			{
				ks.load( in, passphrase );
			}

		// Unlike the key side, a KeyStoreException from tmf.init is not caught and fails
		// initialize.
		tmf.init( ks );
		return tmf.getTrustManagers();
	}

	private void initTrustStore()
	{	
		trustStoreLocation = Context.getSystemProperty("javax.net.ssl.trustStore");
		String home = Context.getSystemProperty( "java.home" );
	
			// ensure trailing slash
			if( !home.endsWith( File.separator ) )
				home += File.separator;

		// With no trust store property, the search runs under java.home in lib/security; for
		// example with java.home /opt/jre it first tries /opt/jre/lib/security/jssecacerts.
		if( trustStoreLocation == null )
		{
			String securityHome = home + "lib" + File.separator + "security" + File.separator;
		
			// if jssecacerts exists, it is used instead of cacerts.
			trustStoreLocation = securityHome + "jssecacerts";
		
			if( !new File( trustStoreLocation ).exists() )
			{
				trustStoreLocation = securityHome + "cacerts";
			}
			
			// if neither file exists, no trust store file is used
			if( !new File( trustStoreLocation ).exists() )
			{
				trustStoreLocation = null;
			}
		}
		else
		{
			// if the trustStore location is absolute, then return
			if( new File( trustStoreLocation ).isAbsolute() )
				return;

				// ensure leading slash
				if( !trustStoreLocation.startsWith( File.separator ) )
					trustStoreLocation = File.separator + trustStoreLocation;

			// build relative trustStore location
			trustStoreLocation = home + trustStoreLocation;
		}
	}
	
	private void initTrustStorePassword()
	{
		trustStorePassword = Context.getSystemProperty( "javax.net.ssl.trustStorePassword" );

		if( trustStorePassword == null )
			trustStorePassword = DEFAULT_PASSWORD;
	}
	
	///////////////////////////////////////////////////////////////////////
	// general SSL reference implementation initialization
	///////////////////////////////////////////////////////////////////////
	
	private void initProvider()
	{
		// register the JSSE reference implementation provider if it is missing
		if (Security.getProvider("SunJSSE") == null)
		{
			// Security.addProvider places the provider after any already registered, at the lowest
			// preference.
			Security.addProvider( new Provider() );
		}
	}
}
