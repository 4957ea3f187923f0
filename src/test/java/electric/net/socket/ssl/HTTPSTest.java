/*
 * Runs a web server over HTTPS with a key pair that keytool makes at test time, and checks that a
 * client in the same process reaches it by trusting that same key store. keyStore builds the store
 * once and points the JVM's trust store properties at it. serverProperties loads the store and
 * wraps it in a key manager for the server's properties.
 */
package electric.net.socket.ssl;

import static org.junit.Assert.*;

import electric.http.HTTPMessageTest;
import electric.net.socket.ssl.providers.SSLManagerFactories;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.util.Context;
import electric.webserver.WebServer;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;

import org.junit.Test;

public class HTTPSTest
{
	/**
	 * Cached key store file, null until keyStore first runs; the method's lock guards it.
	 */
	private static File file;

	/**
	 * @return a key store made by keytool, once, holding a key pair for localhost, password
	 * "secret"; the provider's trust store from then on
	 */
	public static synchronized File keyStore() throws Exception
	{
		if( file != null )
		{
			return file;
		}

		file = File.createTempFile( "keys", ".jks" );
		// Only the file's unique name is kept, so keytool writes a new store there instead of
		// finding an empty file.
		file.delete();
		file.deleteOnExit();
		Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
			"-storetype", "JKS", "-storepass", "secret", "-keypass", "secret", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2" ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		// A nonzero exit code means no key store was written, and the test stops here.
		assertEquals( 0, keytool.waitFor() );
		// These JVM-wide properties make later clients in the process use this store as their
		// trust store.
		System.setProperty( "javax.net.ssl.trustStore", file.getPath() );
		System.setProperty( "javax.net.ssl.trustStorePassword", "secret" );
		System.setProperty( "javax.net.ssl.trustStoreType", "JKS" );
		return file;
	}

	/**
	 * @return properties of a server whose key manager, made by the manager factory, holds the key store's key
	 */
	public static Context serverProperties() throws Exception
	{
		KeyStore keys = KeyStore.getInstance( "JKS" );
		keys.load( new FileInputStream( keyStore() ), "secret".toCharArray() );
		Context properties = new Context();
		properties.setProperty( "keyManager", SSLManagerFactories.createKeyManager( keys, "secret", null ) );
		return properties;
	}

	@Test
	public void serverKeysFromTheManagerFactoryClientTrustFromTheProvider() throws Exception
	{
		// createKeyManager returns null when it is given an alias that the store doesn't hold.
		assertNull( SSLManagerFactories.createKeyManager( KeyStore.getInstance( "JKS" ), "secret", "nonesuch" ) );
		// Port 0 lets the server take a free port, which is read back through getXURL.
		WebServer server = new WebServer( "https://localhost:0", serverProperties() );
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/*", new Config( "test", new HTTPMessageTest.TestServlet() ) );
		server.addContext( "/", context );
		server.startup();

		try
		{
			String url = "https://localhost:" + server.getXURL().getPort() + "/echo";
			// The test servlet's reply ends with a bar followed by the request path.
			assertTrue( HTTPMessageTest.body( HTTPMessageTest.send( url, new Context() ) ).endsWith( "|/echo" ) );
		}
		finally
		{
			server.shutdown();
		}
	}
}
