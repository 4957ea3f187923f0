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
	 * @return a key store made by keytool, holding a key pair for localhost, password "secret"
	 */
	public static File keyStore() throws Exception
	{
		File file = File.createTempFile( "keys", ".p12" );
		file.delete();
		file.deleteOnExit();
		Process keytool = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
			"-storetype", "PKCS12", "-storepass", "secret", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "2" ).redirectErrorStream( true ).redirectOutput( ProcessBuilder.Redirect.DISCARD ).start();
		assertEquals( 0, keytool.waitFor() );
		return file;
	}

	@Test
	public void serverKeysFromTheManagerFactoryClientTrustFromTheProvider() throws Exception
	{
		File file = keyStore();
		KeyStore keys = KeyStore.getInstance( "PKCS12" );
		keys.load( new FileInputStream( file ), "secret".toCharArray() );
		assertNull( SSLManagerFactories.createKeyManager( keys, "secret", "nonesuch" ) );

		Context properties = new Context();
		properties.setProperty( "keyManager", SSLManagerFactories.createKeyManager( keys, "secret", null ) );
		WebServer server = new WebServer( "https://localhost:0", properties );
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/*", new Config( "test", new HTTPMessageTest.TestServlet() ) );
		server.addContext( "/", context );
		server.startup();

		System.setProperty( "javax.net.ssl.trustStore", file.getPath() );
		System.setProperty( "javax.net.ssl.trustStorePassword", "secret" );
		System.setProperty( "javax.net.ssl.trustStoreType", "PKCS12" );
		try
		{
			String url = "https://localhost:" + server.getXURL().getPort() + "/echo";
			assertTrue( HTTPMessageTest.body( HTTPMessageTest.send( url, new Context() ) ).endsWith( "|/echo" ) );
		}
		finally
		{
			server.shutdown();
		}
	}
}
