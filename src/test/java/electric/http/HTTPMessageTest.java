/*
 * Runs a WebServer on a free port with one servlet that serves every path. It sends GET requests
 * through HTTPMessage to check pooled keep-alive channels, cookies kept in the client Context,
 * redirects, Basic and Digest credentials, and routing through a proxy. The servlet answers
 * "remote port|cookie|uri". The port shows which client socket carried the request, the middle
 * field shows the cookie sent back, and the last field shows the path finally served. send
 * releases each channel right after the request, so consecutive sends to the same server can share
 * one connection.
 */
package electric.http;

import static org.junit.Assert.*;

import electric.net.socket.SocketChannel;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.servlet.InboundHTTPRequest;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.io.Streams;
import electric.util.string.Base64;
import electric.webserver.WebServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class HTTPMessageTest
{
	/**
	 * Started once in start and shut down in stop; shared by all tests.
	 */
	private static WebServer server;
	private static String url;

	/** /moved redirects to /echo; /secure wants user "u", password "p"; else answers "remote port|cookie|uri" and sets a cookie */
	public static class TestServlet extends HttpServlet
	{
		protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException
		{
			String path = request.getPathInfo();
			// A redirect to the relative "/echo" lets redirectIsFollowed check that the client
			// ends on that path.
			if( path.equals( "/moved" ) )
			{
				response.sendRedirect( "/echo" );
				return;
			}

			String authorization = request.getHeader( "Authorization" );
			boolean digest = path.equals( "/digest" );
			// For /secure the whole header must equal "Basic " plus the Base64 of "u:p". For
			// /digest the header must carry a response field equal to what digest() computes from
			// its own uri, nc and cnonce.
			if( ( path.equals( "/secure" ) && !( "Basic " + Base64.toBase64( "u:p".getBytes() ) ).equals( authorization ) )
				|| ( digest && ( authorization == null || !authorization.contains( "response=\"" + digest( authorization ) + "\"" ) ) ) )
			{
				response.setStatus( 401 );
				// The Digest challenge fixes realm "test", nonce "n1" and qop "auth", and digest()
				// hashes these same values.
				response.setHeader( "WWW-Authenticate", digest ? "Digest realm=\"test\", nonce=\"n1\", qop=\"auth\"" : "Basic realm=\"test\"" );
				// The length is set explicitly so the client can tell where the body ends while
				// the connection stays open.
				response.setContentLength( 6 );
				response.getOutputStream().write( "denied".getBytes() );
				return;
			}

			Cookie[] cookies = request.getCookies();
			// The remote port is the client's local port, so two requests with the same port came
			// over the same TCP connection. Only the first cookie's value is echoed.
			byte[] body = ( ( (SocketChannel)( (InboundHTTPRequest)request ).getChannel() ).getSocket().getPort() + "|" + ( ( cookies == null ) ? "" : cookies[ 0 ].getValue() ) + "|" + request.getRequestURI() ).getBytes();
			// A "visit=1" cookie goes out on every successful answer; the keep-alive test expects
			// it back on the second request.
			response.addCookie( new Cookie( "visit", "1" ) );
			response.setContentLength( body.length );
			response.getOutputStream().write( body );
		}
	}

	/** the digest of user "u", password "p" that the authorization should carry */
	static String digest( String authorization ) throws IOException
	{
		String[] fields = new String[ 3 ];
		String[] names = { "uri", "nc", "cnonce" };
		for( int i = 0; i < 3; i++ )
		{
			// Captures the value after "name=", with or without a quote, up to the next quote or
			// comma, so a quoted uri and an unquoted nc both match. A missing field becomes "".
			Matcher matcher = Pattern.compile( names[ i ] + "=\"?([^\",]*)" ).matcher( authorization );
			fields[ i ] = matcher.find() ? matcher.group( 1 ) : "";
		}
		// The HTTP Digest qop=auth form: MD5 of HA1:nonce:nc:cnonce:qop:HA2, where HA1 is MD5 of
		// "u:test:p" and HA2 is MD5 of "GET:" plus the uri.
		return md5( md5( "u:test:p" ) + ":n1:" + fields[ 1 ] + ":" + fields[ 2 ] + ":auth:" + md5( "GET:" + fields[ 0 ] ) );
	}

	static String md5( String text ) throws IOException
	{
		try
		{
			// Signum 1 keeps the number positive, and %032x pads it to 32 hex digits, so a digest
			// whose first byte is 0x0a prints as "0a..." rather than losing the leading zero.
			return String.format( "%032x", new BigInteger( 1, MessageDigest.getInstance( "MD5" ).digest( text.getBytes() ) ) );
		}
		catch( Exception exception )
		{
			throw new IOException( exception );
		}
	}

	@BeforeClass
	public static void start() throws Exception
	{
		// Port 0 lets the system pick a free port; url reads the real one after startup.
		server = new WebServer( "http://localhost:0" );
		HTTPContext context = new HTTPContext( null );
		context.addConfig( "/*", new Config( "test", new TestServlet() ) );
		server.addContext( "/", context );
		server.startup();
		url = "http://localhost:" + server.getXURL().getPort();
	}

	@AfterClass
	public static void stop() throws IOException
	{
		server.shutdown();
	}

	public static InboundHTTPResponse send( String endpoint, Context context ) throws IOException
	{
		OutboundHTTPRequest request = new OutboundHTTPRequest();
		request.setMethod( "GET" );
		request.setPath( new XURL( endpoint ) );
		// The Context carries cookies, credentials, auth state and proxy settings across calls,
		// which is why tests reuse or rebuild it deliberately.
		HTTPMessage message = new HTTPMessage( request, new XURL( endpoint ), 2, context );
		InboundHTTPResponse response = message.send();
		// Releasing the channel right after send is what puts it back in the pool, where the
		// keep-alive test looks for it.
		message.releaseChannel();
		return response;
	}

	public static String body( InboundHTTPResponse response ) throws IOException
	{
		return new String( Streams.readFully( response.getInputStream() ) );
	}

	@Test
	public void keepAliveReusesThePooledChannelAndSendsTheCookieBack() throws Exception
	{
		Context context = new Context();
		// The same Context is used for both sends, so the cookie set by the first answer can be
		// sent back by the second.
		String[] first = body( send( url + "/echo", context ) ).split( "\\|" );
		assertEquals( "", first[ 1 ] );
		// The pool is keyed by the server's TCP address, derived from the plain url.
		assertNotNull( HTTPMessage.getChannelPool().peek( HTTPUtil.getTCPXURL( new XURL( url ) ) ) );
		String[] second = body( send( url + "/echo", context ) ).split( "\\|" );
		// Equal remote ports show that the second request reused the pooled socket.
		assertEquals( first[ 0 ], second[ 0 ] );
		assertEquals( "1", second[ 1 ] );
	}

	@Test
	public void redirectIsFollowed() throws Exception
	{
		InboundHTTPResponse response = send( url + "/moved", new Context() );
		// The 302 from /moved is not returned. The final response is the 200 from /echo.
		assertEquals( 200, response.getStatus() );
		assertTrue( body( response ).endsWith( "|/echo" ) );
	}

	@Test
	public void unauthorizedIsAnsweredWithBasicAndDigestCredentials() throws Exception
	{
		Context context = new Context();
		context.setProperty( "authUser", "u" );
		context.setProperty( "authPassword", "p" );
		// The first attempt gets 401 and a Basic challenge, and the retry carries the credentials
		// from the Context.
		assertTrue( body( send( url + "/secure", context ) ).endsWith( "|/secure" ) );

		// authSessionState is removed between the two requests, so /digest starts without what the
		// /secure exchange left in the Context.
		context.removeProperty( "authSessionState" );
		assertTrue( body( send( url + "/digest", context ) ).endsWith( "|/digest" ) );

		context = new Context();
		context.setProperty( "authUser", "u" );
		// A fresh Context with a wrong password: the server keeps answering 401, and send gives up
		// with a SecurityException.
		context.setProperty( "authPassword", "wrong" );
		try
		{
			send( url + "/secure", context );
			fail();
		}
		catch( SecurityException exception )
		{
			assertEquals( "authorization refused", exception.getMessage() );
		}
	}

	@Test
	public void proxySettingRoutesThroughTheProxy() throws Exception
	{
		final ServerSocket proxy = new ServerSocket( 0 );
		// A one-element array lets the proxy thread hand the request line back to the test.
		final String[] seen = new String[ 1 ];
		Thread thread = new Thread()
		{
			public void run()
			{
				// The proxy handles exactly one connection: it accepts the client and opens a
				// socket to the real server.
				try( Socket client = proxy.accept(); Socket target = new Socket( "localhost", server.getXURL().getPort() ) )
				{
					InputStream input = client.getInputStream();
					// Through a proxy the request line carries the absolute URL, as asserted
					// later.
					seen[ 0 ] = Streams.readLine( input );
					String[] parts = seen[ 0 ].split( " " );
					OutputStream output = target.getOutputStream();
					// Rewrites the request line to the path alone and adds "Connection: close", so
					// the server closes after answering and readFully below can end.
					output.write( ( parts[ 0 ] + " " + new XURL( parts[ 1 ] ).getFile() + " " + parts[ 2 ] + "\r\nConnection: close\r\n" ).getBytes() );
					// Copies the client's remaining headers up to the blank line that ends them.
					for( String line = Streams.readLine( input ); line.length() > 0; line = Streams.readLine( input ) )
						output.write( ( line + "\r\n" ).getBytes() );
					output.write( "\r\n".getBytes() );
					output.flush();
					// Relays the whole response back to the client in one write.
					client.getOutputStream().write( Streams.readFully( target.getInputStream() ) );
				}
				catch( IOException exception )
				{
				}
			}
		};
		thread.start();

		Context context = new Context();
		context.setProperty( "httpProxyHost", "localhost" );
		context.setProperty( "httpProxyPort", String.valueOf( proxy.getLocalPort() ) );
		assertTrue( body( send( url + "/echo", context ) ).endsWith( "|/echo" ) );
		// The absolute URL in the request line shows the request really went through the proxy.
		assertEquals( "GET " + url + "/echo HTTP/1.1", seen[ 0 ] );
		// The wait is bounded to 5 seconds, so a stuck proxy thread cannot hang the test.
		thread.join( 5000 );
		proxy.close();
	}
}
