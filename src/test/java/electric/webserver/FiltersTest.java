package electric.webserver;

import static org.junit.Assert.*;

import electric.common.filter.IPAccessFilter;
import electric.common.filter.IPAccessFilterList;
import electric.servlet.HTTPContext;

import java.io.File;
import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FiltersTest
{
	/**
	 * Regular expressions for this machine's address and host name; the dots are escaped so they
	 * don't match any character.
	 */
	private static final String[] LOCAL = { "127\\.0\\.0\\.1", "localhost" };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Created by start and shut down by stop, once per test.
	 */
	private WebServer server;

	/** a filter whose init fails */
	public static class BrokenFilter implements Filter
	{
		/**
		 * init always throws, so the container can never put this filter in service.
		 */
		public void init( FilterConfig config ) throws ServletException
		{
			throw new ServletException( "broken" );
		}

		public void doFilter( ServletRequest request, ServletResponse response, FilterChain chain ) throws IOException, ServletException
		{
			chain.doFilter( request, response );
		}

		public void destroy()
		{
		}
	}

	/**
	 * starts a context whose web.xml maps the echo servlet to /echo/* and the filter to it
	 */
	private HTTPContext start( String filterClass, String mapping ) throws Exception
	{
		// The file has to exist before HTTPContext is built on the folder's path; its display name
		// is what the last test expects at the end of the echo body.
		Web.write( new File( folder.getRoot(), "WEB-INF/web.xml" ),
			"<?xml version=\"1.0\"?>\n<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\">\n"
			+ "<web-app><display-name>PriceService</display-name>"
			+ "<filter><filter-name>f</filter-name><filter-class>" + filterClass + "</filter-class></filter>"
			+ "<filter-mapping><filter-name>f</filter-name>" + mapping + "</filter-mapping>"
			+ "<servlet><servlet-name>echo</servlet-name><servlet-class>" + Web.EchoServlet.class.getName() + "</servlet-class></servlet>"
			+ "<servlet-mapping><servlet-name>echo</servlet-name><url-pattern>/echo/*</url-pattern></servlet-mapping></web-app>" );
		HTTPContext context = new HTTPContext( folder.getRoot().getPath() );
		server = new WebServer( "http://localhost:0" );
		server.addContext( "/app", context );
		server.startup();
		return context;
	}

	@After
	public void stop() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void denyListMatchingThisHostGives401() throws Exception
	{
		HTTPContext context = start( IPAccessFilter.class.getName(), "<url-pattern>/echo/*</url-pattern>" );
		// With the flag false the list is a deny list; this host matches, so the filtered path
		// answers 401, while an unmapped path gives a plain 404 since the filter isn't applied
		// there.
		context.setAttribute( IPAccessFilter.ACCESS_FILTER_LIST, new IPAccessFilterList( LOCAL, false ) );
		assertEquals( 401, Web.open( server, "/app/echo/x" ).getResponseCode() );
		assertEquals( 404, Web.open( server, "/app/other" ).getResponseCode() );
	}

	@Test
	public void allowListLetsThisHostThrough() throws Exception
	{
		// Mapping by servlet name applies the filter to every request reaching the echo servlet;
		// the echo body shows servlet path /echo and path info /x.
		HTTPContext context = start( IPAccessFilter.class.getName(), "<servlet-name>echo</servlet-name>" );
		context.setAttribute( IPAccessFilter.ACCESS_FILTER_LIST, new IPAccessFilterList( LOCAL, true ) );
		assertTrue( Web.get( server, "/app/echo/x" ).startsWith( "echo|/echo|/x|" ) );
		// An allow list that doesn't match this host denies it with 401, and the replaced
		// attribute takes effect on the very next request.
		context.setAttribute( IPAccessFilter.ACCESS_FILTER_LIST, new IPAccessFilterList( new String[] { "10\\..*" }, true ) );
		assertEquals( 401, Web.open( server, "/app/echo/x" ).getResponseCode() );
	}

	@Test
	public void filterWhoseInitFailsFailsTheRequest() throws Exception
	{
		start( BrokenFilter.class.getName(), "<url-pattern>/echo/*</url-pattern>" );
		// Repeating the request shows the failure persists rather than the filter being skipped
		// after the first attempt.
		assertEquals( 500, Web.open( server, "/app/echo/x" ).getResponseCode() );
		assertEquals( 500, Web.open( server, "/app/echo/x" ).getResponseCode() );
	}

	@Test
	public void applicationFilterSetsTheCurrentApplication() throws Exception
	{
		// ApplicationFilter is loaded by class name; with it in the chain, the echo body ends with
		// the display name from web.xml.
		start( "electric.application.ApplicationFilter", "<url-pattern>/</url-pattern>" );
		assertTrue( Web.get( server, "/app/echo/x" ).endsWith( "|PriceService" ) );
	}
}
