/*
 * Runs a WebServer on a port chosen by the system with contexts that map the echo servlet to every
 * path, and checks which context answers, context removal, two requests on one connection and the
 * error page. getXURL gives the bound port after startup. As the assertions show, the echo body is
 * bar-separated and starts with the config name, the servlet path and the path info.
 */
package electric.webserver;

import static org.junit.Assert.*;

import electric.servlet.Config;
import electric.servlet.HTTPContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class ContextsTest
{
	private static HTTPContext context( String name )
	{
		// The config name passed here is what the echo body begins with, so a test can tell which
		// context answered.
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/*", new Config( name, new Web.EchoServlet() ) );
		return context;
	}

	@Test
	public void longerPathWinsUntilRemovedAndShutdownFreesThePort() throws Exception
	{
		WebServer server = new WebServer( "http://localhost:0" );
		server.addContext( "/a", context( "outer" ) );
		server.addContext( "/a/b/", context( "inner" ) );
		server.startup();
		int port = server.getXURL().getPort();
		assertNotEquals( 0, port );

		// The longest matching context path wins: /a/b/c goes to the inner context with /c left,
		// while /a/bc matches only /a because matching works on whole path segments, and plain /a
		// has null path info.
		assertTrue( Web.get( server, "/a/b/c" ).startsWith( "inner||/c|" ) );
		assertTrue( Web.get( server, "/a/bc" ).startsWith( "outer||/bc|" ) );
		assertTrue( Web.get( server, "/a" ).startsWith( "outer||null|" ) );

		int destroyed = Web.destroyed;
		// Removing returns the removed context and destroys its servlet once, counted by
		// Web.destroyed; a second removal returns null and /a/b/c falls back to the outer context
		// with /b/c.
		assertEquals( "/a/b", server.removeContext( "/a/b" ).getPath() );
		assertEquals( destroyed + 1, Web.destroyed );
		assertNull( server.removeContext( "/a/b" ) );
		assertTrue( Web.get( server, "/a/b/c" ).startsWith( "outer||/b/c|" ) );

		server.shutdown();
		// Shutdown destroys the remaining servlet; binding a new socket to the old port proves the
		// port was released.
		assertEquals( destroyed + 2, Web.destroyed );
		new ServerSocket( port, 1, InetAddress.getByName( "localhost" ) ).close();
	}

	@Test
	public void twoRequestsOnOneConnection() throws Exception
	{
		WebServer server = new WebServer( "http://localhost:0" );
		server.addContext( "/", context( "echo" ) );
		server.startup();

		try( Socket socket = new Socket( "localhost", server.getXURL().getPort() ) )
		{
			OutputStream output = socket.getOutputStream();
			InputStream input = socket.getInputStream();
			output.write( "GET /one HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes() );
			assertTrue( Web.readResponse( input ).endsWith( "\necho||/one|127.0.0.1|default" ) );
			// The second request reuses the socket, so the first response must have been read
			// fully and the connection kept open; the POST body is sized by Content-Length.
			output.write( "POST /two HTTP/1.1\r\nHost: localhost\r\nContent-Length: 3\r\n\r\nabc".getBytes() );
			String second = Web.readResponse( input );
			assertTrue( second, second.startsWith( "HTTP/1.1 200 OK\n" ) && second.endsWith( "\necho||/two|127.0.0.1|default" ) );
		}
		finally
		{
			server.shutdown();
		}
	}

	@Test
	public void throwingServletGivesEscapedErrorPage() throws Exception
	{
		WebServer server = new WebServer( "http://localhost:0" );
		server.addContext( "/", context( "echo" ) );
		server.startup();

		try
		{
			// The throw parameter decodes to a message containing markup; the 500 page must show
			// it with <, > and & escaped, never as live tags.
			HttpURLConnection connection = Web.open( server, "/x?throw=%3Cb%3Ebad%26%3C%2Fb%3E" );
			assertEquals( 500, connection.getResponseCode() );
			assertEquals( "text/html", connection.getContentType() );
			String page = Web.body( connection );
			assertTrue( page, page.contains( "<b>javax.servlet.ServletException: &lt;b&gt;bad&amp;&lt;/b&gt;</b>" ) );
			assertFalse( page.contains( "<b>bad" ) );
		}
		finally
		{
			server.shutdown();
		}
	}
}
