/*
 * Starts the example HelloServer on a daemon thread, waits for its hello service to appear in the
 * registry, and publishes an attachment echo service in the same registry. The tests reach hello
 * through the fixed address in WSDL_URL in several ways: the Invoke tool, bound proxies, generated
 * stubs, a SOAPReference and raw HttpURLConnection requests. Together they check WSDL serving,
 * faults and their HTTP status, unknown paths, MIME and DIME attachments, and an HTTPS server
 * started alongside.
 */
package electric.soap.http;

import static org.junit.Assert.*;

import electric.http.HTTPMessageTest;
import electric.net.socket.ssl.HTTPSTest;
import electric.proxy.tools.Invoke;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.soap.SOAPException;
import electric.soap.http.reference.SOAPToHTTP;
import electric.soap.references.SOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.file.FileUtil;
import electric.util.io.Streams;
import electric.util.mime.MIMEData;
import electric.webserver.WebServer;
import electric.wsdl.WSDL;
import electric.wsdl.tools.WSDL2Java;
import electric.wsdl.loader.WSDLLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import example.HelloServer;

/**
 * the README example's server, called over HTTP by Invoke, a bound interface and raw requests
 */
public class SOAPOverHTTPTest
{
	private static final String WSDL_URL = "http://localhost:8004/soap/hello.wsdl";

	/**
	 * A subset of hello's operations is enough to bind; declaring SOAPException lets the test
	 * catch the fault as that type.
	 */
	public interface IGreeter
	{
		int divide( int a, int b ) throws SOAPException;
	}

	public interface IAttachments
	{
		int echo();
	}

	/** answers each attachment of the request with itself */
	public static class Attachments implements IAttachments
	{
		/**
		 * Counts the parts it moves to the response property, so the caller can check that exactly
		 * one went in and came back.
		 */
		public int echo()
		{
			int count = 0;
			// The loop header advances count after each element, so count equals the number of
			// attachments moved.
			for( Enumeration parts = Context.thread().getProperties( "unreferencedAttachments" ); parts.hasMoreElements(); count++ )
				Context.thread().addProperty( "responseUnreferencedAttachments", parts.nextElement() );
			return count;
		}
	}

	@BeforeClass
	public static void startExample() throws Exception
	{
		Thread main = new Thread( () -> { try { HelloServer.main( new String[ 0 ] ); } catch( Exception exception ) {} } );
		main.setDaemon( true );
		main.start();
		// Polls at most 100 times, 50 ms apart, so setup waits up to about 5 seconds for hello to
		// be published.
		for( int i = 0; i < 100 && Registry.get( "hello" ) == null; i++ )
			Thread.sleep( 50 );
		Registry.publish( "attachments", new Attachments() );
	}

	@Test
	public void wsdlIsServedOnGet() throws Exception
	{
		String wsdl = new String( Streams.readFully( new URL( WSDL_URL ).openStream() ) );
		assertTrue( wsdl.contains( "<soap:address location=\"http://localhost:8004/soap/hello\"/>" ) );
		assertTrue( wsdl.contains( "<wsdl:operation name=\"greet\"" ) );
		// A WSDL path for a service that was never published answers 404.
		assertEquals( 404, ( (HttpURLConnection)new URL( "http://localhost:8004/soap/none.wsdl" ).openConnection() ).getResponseCode() );
	}

	@Test
	public void invokePrintsResultsAndErrors() throws Exception
	{
		assertEquals( "result = 5", invoke( WSDL_URL, "add", "2", "3" ) );
		assertEquals( "result = Hello, World!", invoke( WSDL_URL, "greet", "World" ) );
		// Invoke prints errors rather than throwing; an unknown operation name shows as
		// NoSuchMethodException with that name.
		assertEquals( "exception: java.lang.NoSuchMethodException: nosuch", invoke( WSDL_URL, "nosuch", "1" ) );
	}

	private static String invoke( String... args )
	{
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Autoflush puts Invoke's printed line in the buffer before System.out is restored in
		// finally.
		System.setOut( new PrintStream( bytes, true ) );
		try
		{
			Invoke.main( args );
		}
		finally
		{
			System.setOut( out );
		}
		// trim drops the trailing line break that the printed line ends with.
		return bytes.toString().trim();
	}

	@Test
	public void faultComesWithStatus500AndIsThrownByTheProxy() throws Exception
	{
		try
		{
			( (IGreeter)Registry.bind( WSDL_URL, IGreeter.class ) ).divide( 1, 0 );
			fail();
		}
		catch( SOAPException exception )
		{
			assertEquals( "/ by zero", exception.getMessage() );
		}

		HttpURLConnection connection = (HttpURLConnection)new URL( "http://localhost:8004/soap/hello" ).openConnection();
		connection.setDoOutput( true );
		// A raw rpc-encoded divide by zero shows the HTTP side of a fault: status 500 and a
		// faultstring in the body. The body is read from the error stream, because getInputStream
		// throws on such a status.
		connection.setRequestProperty( "SOAPAction", "\"\"" );
		connection.setRequestProperty( "Content-Type", "text/xml" );
		connection.getOutputStream().write( ( "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
			+ "<s:Body><n:divide xmlns:n='urn:hello/' s:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'>"
			+ "<arg0 xsi:type='xsd:int' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>1</arg0><arg1 xsi:type='xsd:int' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>0</arg1>"
			+ "</n:divide></s:Body></s:Envelope>" ).getBytes() );
		assertEquals( 500, connection.getResponseCode() );
		assertTrue( new String( Streams.readFully( connection.getErrorStream() ) ).contains( "<faultstring>/ by zero</faultstring>" ) );
	}

	@Test
	public void wsdl2javaWritesAnInterfaceThatBindsOverHTTP() throws Exception
	{
		File dir = Files.createTempDirectory( "wsdl2java" ).toFile();
		WSDL2Java wsdl2java = new WSDL2Java();
		wsdl2java.setUrl( WSDL_URL );
		wsdl2java.setDir( dir.getPath() );
		wsdl2java.wsdl2java();
		File source = new File( dir, "IHelloServer_IGreeter.java" );
		// The system compiler returns 0 on success, and it is only available when running on a
		// JDK.
		assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, "-d", dir.getPath(), source.getPath() ) );
		// A class loader over the output directory, with this class's loader as its parent, loads
		// the generated interface so that Registry.bind can build a proxy for it.
		Class type = new URLClassLoader( new URL[] { dir.toURI().toURL() }, getClass().getClassLoader() ).loadClass( "IHelloServer_IGreeter" );
		Object greeter = Registry.bind( WSDL_URL, type );
		assertEquals( "Hello, Ada!", type.getMethod( "greet", String.class ).invoke( greeter, "Ada" ) );
		FileUtil.delete( dir );
	}

	@Test
	public void unpublishedPathIsServiceNotFound() throws Throwable
	{
		WSDL wsdl = WSDLLoader.getWSDL( WSDL_URL );
		// The reference keeps hello's WSDL but aims its transport at an unpublished path, so the
		// call reaches the server and comes back as an HTTP 500 that names the missing service.
		SOAPReference reference = new SOAPReference( new SOAPToHTTP( new XURL( "http://localhost:8004/soap/none" ), wsdl, new Context() ), wsdl );
		try
		{
			reference.invoke( "add", new String[] { "1", "2" }, new Context() );
			fail();
		}
		catch( SOAPException exception )
		{
			assertTrue( exception.getMessage(), exception.getMessage().startsWith( "HTTP 500 service not found" ) );
		}
	}

	@Test
	public void mimeAndDimeAttachmentsReachTheServiceAndReturn() throws Exception
	{
		for( String style : new String[] { "mime", "dime" } )
		{
			Context context = new Context();
			// attachmentStyle chooses how the request's parts are packaged, MIME or DIME.
			context.setProperty( "attachmentStyle", style );
			IAttachments service = (IAttachments)Registry.bind( "http://localhost:8004/soap/attachments.wsdl", IAttachments.class, context );
			// The proxy sends this thread's requestUnreferencedAttachments with the next call, and
			// the parts of the answer arrive under unreferencedAttachments.
			Context.thread().addProperty( "requestUnreferencedAttachments", new MIMEData( ( "an " + style + " part" ).getBytes(), "text/plain" ) );
			assertEquals( 1, service.echo() );
			// Removing the property leaves nothing behind for the next style's pass, so each pass
			// reads only its own part.
			MIMEData part = (MIMEData)Context.thread().removeProperties( "unreferencedAttachments" ).nextElement();
			assertEquals( "an " + style + " part", new String( part.getBytes() ) );
			assertEquals( "text/plain", part.getContentType() );
		}
	}

	@Test
	public void httpsServerAnswersAClientThatTrustsIt() throws Throwable
	{
		// HTTPSTest supplies the server's SSL properties; the port is chosen freely.
		WebServer server = HTTP.startup( "https://localhost:0/secure", HTTPSTest.serverProperties() ).getWebServer();
		try
		{
			String url = "https://localhost:" + server.getXURL().getPort() + "/secure/hello";
			// Fetching the WSDL over HTTPS shows that the server answers. The reference below
			// takes its description from the plain HTTP WSDL but sends to the HTTPS address.
			assertTrue( HTTPMessageTest.body( HTTPMessageTest.send( url + ".wsdl", new Context() ) ).contains( "urn:hello/" ) );
			WSDL wsdl = WSDLLoader.getWSDL( WSDL_URL );
			SOAPReference reference = new SOAPReference( new SOAPToHTTP( new XURL( url ), wsdl, new Context() ), wsdl );
			assertEquals( 9, reference.invoke( "add", new String[] { "4", "5" }, new Context() ).object );
		}
		finally
		{
			// Shut down in finally so that the HTTPS listener does not outlive a failed test.
			server.shutdown();
		}
	}
}
