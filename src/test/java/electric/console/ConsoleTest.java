/*
 * Starts one server for the whole class through HTTP.startup and publishes a greeter under the
 * registry root the tests expect. It also mounts a /past context whose servlet calls the console's
 * handlers directly. Tests then fetch pages over HTTP through the Web helpers and match fragments
 * of the HTML. The server and the registry contents are shared by all tests. The last test changes
 * the console configuration and puts it back in a finally block.
 */
package electric.console;

import static org.junit.Assert.*;

import electric.console.handlers.DefaultHandler;
import electric.console.handlers.IConsoleHandler;
import electric.console.handlers.LayoutHandler;
import electric.console.handlers.ResourceHandler;
import electric.console.handlers.ServiceHandler;
import electric.glue.pro.config.ConsoleConfig;
import electric.registry.Registry;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.server.http.HTTP;
import electric.util.Context;
import electric.util.product.Product;
import electric.webserver.Web;
import electric.webserver.WebServer;
import electric.xml.Document;

import example.HelloServer;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the console at /console of the server HTTP.startup starts answers its "not available" page
 * without a licence; its handlers, called past the licence check (at /past), write their pages
 * from the registry's services
 */
public class ConsoleTest
{
	/**
	 * Set in start and shut down in stop; every test reaches the server through it.
	 */
	private static WebServer server;

	/** runs a request through the console's handlers in the console's order */
	public static class PastTheCheck extends HttpServlet
	{
		protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
		{
			// The handlers are built fresh for each request, and their order matters: the first
			// one that returns true ends the request. ServiceHandler is given null as it stands.
			IConsoleHandler[] handlers = { new DefaultHandler(), new LayoutHandler(), new ResourceHandler(), new ServiceHandler( null ) };
			// HttpUtils.parseQueryString rejects a null string, so a request without a query is
			// passed on as "".
			String query = ( request.getQueryString() == null ) ? "" : request.getQueryString();

			for( int i = 0; i < handlers.length; i++ )
			{
				// Path info such as "/layout" or "/services" reaches the handlers unchanged,
				// because /past maps every path below it to this servlet.
				if( handlers[ i ].handle( request.getPathInfo(), HttpUtils.parseQueryString( query ), getServletContext(), request, response ) )
				{
					// Later handlers are not consulted once one has written the page.
					return;
				}
			}
		}
	}

	/** a server of HTTP.startup that serves "consoletest" only, with the README example's greeter */
	@BeforeClass
	public static void start() throws Exception
	{
		Context properties = new Context();
		// The registry root "consoletest" is the prefix that the layout and services pages are
		// expected to list.
		properties.setProperty( "registryRoot", "consoletest" );
		// Port 0 lets the system pick a free port. The tests only need the WebServer, to add
		// contexts and to open connections.
		server = HTTP.startup( "http://localhost:0/soap", properties ).getWebServer();
		// Publishing with IGreeter as the interface is what the services page shows as ">greet(
		// string arg0 )<".
		Registry.publish( "consoletest/hello", new HelloServer.Greeter(), new Class[] { HelloServer.IGreeter.class }, new Context() );
		HTTPContext past = new HTTPContext( null );
		past.addConfig( "/*", new Config( "past", new PastTheCheck() ) );
		server.addContext( "/past", past );
	}

	@AfterClass
	public static void stop() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void consoleIsNotAvailableWithoutALicence() throws Exception
	{
		// enable is called, yet isEnabled is asserted false: without a licence the console stays
		// off.
		ConsoleServlet.enable();
		assertFalse( ConsoleServlet.isEnabled() );
		HttpURLConnection connection = Web.open( server, "/console" );
		// The refusal is a normal 200 HTML page, not an HTTP error status.
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( "text/html", connection.getContentType() );
		assertTrue( Web.body( connection ).contains( "<h1>Console not available</h1>" ) );
		// Subpaths of /console get the same refusal page.
		assertTrue( Web.get( server, "/console/services" ).contains( "<h1>Console not available</h1>" ) );
	}

	@Test
	public void handlersWriteTheirPages() throws Exception
	{
		// The root page is a frameset whose frames point at /console, not at /past.
		assertTrue( Web.get( server, "/past/" ).contains( "<frame name=\"layout\" src=\"/console/layout\">" ) );
		String layout = Web.get( server, "/past/layout" );
		assertTrue( layout, layout.contains( "<b>" + Product.getShortDescription() + "</b>" ) );
		// The service id in the link is URL-encoded, so the "/" in "consoletest/hello" appears as
		// %2F.
		assertTrue( layout, layout.contains( "<a href=\"services?serviceId=consoletest%2Fhello\" target=\"services\">consoletest/hello</a>" ) );
		assertTrue( Web.get( server, "/past/notavailable.html" ).contains( "<h1>Console not available</h1>" ) );
		String services = Web.get( server, "/past/services" );
		assertTrue( services, services.contains( "<h2>consoletest/hello</h2>" ) );
		assertTrue( services, services.contains( ">greet( string arg0 )<" ) );
	}

	@Test
	public void missingPageOrServiceIsNotFound() throws Exception
	{
		assertEquals( 404, Web.open( server, "/past/nosuch.html" ).getResponseCode() );
		// Both an unknown static page and an unknown serviceId give 404, not an empty page.
		assertEquals( 404, Web.open( server, "/past/services?serviceId=nosuch" ).getResponseCode() );
	}

	@Test
	public void servicesAreThoseBelowTheRegistryPath() throws Throwable
	{
		Registry.publish( "consoletest2", new HelloServer.Greeter() );
		// With registryPath "/consoletest/", only services below that path are listed.
		// "consoletest2" shares the text prefix but is not below the path, so it is hidden and its
		// serviceId gives 404.
		new ConsoleConfig().config( new Document( "<config><console><registryPath>/consoletest/</registryPath></console></config>" ).getDocumentElement() );

		try
		{
			String services = Web.get( server, "/past/services" );
			assertTrue( services, services.contains( "consoletest/hello" ) && !services.contains( "consoletest2" ) );
			assertEquals( 404, Web.open( server, "/past/services?serviceId=consoletest2" ).getResponseCode() );
		}
		finally
		{
			// Restores a console element with no settings, so other tests, run in any order, see
			// the default listing.
			new ConsoleConfig().config( new Document( "<config><console/></config>" ).getDocumentElement() );
		}
	}
}
