/*
 * starts a server whose only context sends every path to the echo servlet, with one property set
 * through a Context, then checks what that property does over raw sockets or HTTP connections: a
 * read timeout closing an idle connection, a backlog limiting waiting connections, a proxy header
 * supplying the client address, and a server that dials out to its URL rather than listening,
 * including a retry after a refused connect. start keeps the server in a field so that stop, run
 * after every test, can shut it down, so each test must call start.
 */
package electric.webserver;

import static org.junit.Assert.*;

import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.util.Context;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.After;
import org.junit.Test;

public class PropertiesTest
{
	private WebServer server;

	private WebServer start( String url, Context context ) throws Exception
	{
		server = new WebServer( url, context );
		HTTPContext httpContext = new HTTPContext( null );
		httpContext.addConfig( "/*", new Config( "echo", new Web.EchoServlet() ) );
		server.addContext( "/", httpContext );
		server.startup();
		return server;
	}

	private static Context context( String name, String value )
	{
		Context context = new Context();
		context.setProperty( name, value );
		return context;
	}

	@After
	public void stop() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void serverReadTimeoutClosesAnIdleConnection() throws Exception
	{
		// with a 200 ms server read timeout, a socket that sends nothing should see end of stream
		// well before its own 5 s timeout; a client timeout would throw instead of returning -1.
		start( "http://localhost:0", context( "serverReadTimeout", "200" ) );

		try( Socket socket = new Socket( "localhost", server.getXURL().getPort() ) )
		{
			socket.setSoTimeout( 5000 );
			long start = System.currentTimeMillis();
			assertEquals( -1, socket.getInputStream().read() );
			// the 4 s bound shows the close came from the server timeout and not from waiting out
			// the client's own limit.
			assertTrue( System.currentTimeMillis() - start < 4000 );
		}
	}

	@Test
	public void backlogLimitsTheConnectionsWaiting() throws Exception
	{
		Context context = context( "backlog", "1" );
		// one connection at a time is served, so the rest have to queue against the backlog of 1.
		context.setProperty( "maxConnections", "1" );
		start( "http://localhost:0", context );
		InetSocketAddress address = new InetSocketAddress( "localhost", server.getXURL().getPort() );
		Socket[] sockets = new Socket[ 4 ];

		try
		{
			// one connection is served and held; two more wait in a queue of backlog + 1
			for( int i = 0; i < 3; i++ )
			{
				sockets[ i ] = new Socket();
				sockets[ i ].connect( address, 2000 );
			}
			sockets[ 3 ] = new Socket();
			// the fourth connect gets only 500 ms; its SocketTimeoutException is the expected
			// outcome and is caught below.
			sockets[ 3 ].connect( address, 500 );
			fail( "connected past the backlog" );
		}
		catch( SocketTimeoutException expected )
		{
		}
		finally
		{
			// closes every socket that was created; a slot stays null when its connect was never
			// reached.
			for( int i = 0; i < sockets.length; i++ )
			{
				if( sockets[ i ] != null )
				{
					sockets[ i ].close();
				}
			}
		}
	}

	@Test
	public void reverseProxyTakesTheClientAddressFromTheProxy() throws Exception
	{
		start( "http://localhost:0", context( "reverseProxy", "true" ) );
		HttpURLConnection connection = Web.open( server, "/x" );
		// with reverseProxy true the test expects the client address to come from this header, not
		// from the socket.
		connection.setRequestProperty( "$$$WEBM_ProxyClientHost", "192.0.2.7" );
		// the fields are servlet name, empty servlet path, pathInfo /x, the address from the
		// header and the application name.
		assertEquals( "echo||/x|192.0.2.7|default", Web.body( connection ) );
	}

	@Test
	public void reverseConnectionServerDialsOutAndServes() throws Exception
	{
		// the test listens where a client would; with ripProtocol the server is expected to
		// connect to the address in its URL, and the test then sends a request down that
		// connection.
		try( ServerSocket listener = new ServerSocket( 0, 5, java.net.InetAddress.getByName( "localhost" ) ) )
		{
			listener.setSoTimeout( 5000 );
			Context context = context( "ripProtocol", "true" );
			context.setProperty( "maxConnections", "1" );
			start( "http://localhost:" + listener.getLocalPort(), context );

			try( Socket socket = listener.accept() )
			{
				socket.getOutputStream().write( "GET /rip HTTP/1.1\r\nHost: localhost\r\n\r\n".getBytes() );
				InputStream input = socket.getInputStream();
				// the reply is read up to its Content-Length, and the echo shows the loopback
				// address as the client.
				assertTrue( Web.readResponse( input ).endsWith( "\necho||/rip|127.0.0.1|default" ) );
			}
		}
	}

	@Test
	public void reverseConnectionServerDialsAgainAfterAFailedConnect() throws Exception
	{
		java.net.InetAddress localhost = java.net.InetAddress.getByName( "localhost" );
		int port;

		// the socket is opened and closed only to learn a free port, so the server's first connect
		// to it is refused.
		try( ServerSocket free = new ServerSocket( 0, 5, localhost ) )
		{
			port = free.getLocalPort();
		}

		Context context = context( "ripProtocol", "true" );
		context.setProperty( "maxConnections", "1" );
		start( "http://localhost:" + port, context );
		// the first connect is refused; the next comes after the 10 s pause
		Thread.sleep( 500 );

		try( ServerSocket listener = new ServerSocket( port, 5, localhost ) )
		{
			// 12 s leaves 2 s beyond that pause; accept returning at all shows the server dialled
			// again.
			listener.setSoTimeout( 12000 );
			listener.accept().close();
		}
	}
}
