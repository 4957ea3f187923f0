/*
 * serves a temporary docbase holding a text file, two welcome pages and a file under WEB-INF, and
 * checks static file handling over HTTP: type and length for GET and HEAD, a conditional GET, a
 * byte range, redirects from a directory to its index.html, and refusal of missing or WEB-INF
 * paths. start runs before and stop after each test, so each test gets fresh files and its own
 * server.
 */
package electric.webserver;

import static org.junit.Assert.*;

import electric.util.http.HTTPUtil;

import java.io.File;
import java.net.HttpURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StaticFilesTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private WebServer server;
	/**
	 * kept so the conditional GET test can send this file's own modification time.
	 */
	private File text;

	@Before
	public void start() throws Exception
	{
		File docbase = folder.getRoot();
		text = new File( docbase, "a.txt" );
		Web.write( text, "hello world" );
		Web.write( new File( docbase, "index.html" ), "<p>home</p>" );
		Web.write( new File( docbase, "sub/index.html" ), "<p>sub</p>" );
		Web.write( new File( docbase, "WEB-INF/secret.txt" ), "secret" );
		server = new WebServer( "http://localhost:0" );
		server.setDocbase( docbase.getPath() );
		server.startup();
	}

	@After
	public void stop() throws Exception
	{
		server.shutdown();
	}

	@Test
	public void getAndHeadGiveTypeAndLength() throws Exception
	{
		HttpURLConnection connection = Web.open( server, "/a.txt" );
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( "text/plain", connection.getContentType() );
		// 11 is the byte length of hello world as Web.write stores it in ISO-8859-1.
		assertEquals( 11, connection.getContentLength() );
		assertEquals( "hello world", Web.body( connection ) );
		assertEquals( "text/html", Web.open( server, "/index.html" ).getContentType() );

		connection = Web.open( server, "/a.txt" );
		connection.setRequestMethod( "HEAD" );
		assertEquals( 200, connection.getResponseCode() );
		assertEquals( 11, connection.getContentLength() );
		// HEAD is expected to give the same length header as GET but no body at all.
		assertEquals( "", Web.read( connection.getInputStream() ) );
	}

	@Test
	public void ifModifiedSinceGives304() throws Exception
	{
		HttpURLConnection connection = Web.open( server, "/a.txt" );
		connection.setRequestProperty( "If-Modified-Since", HTTPUtil.formatDate( text.lastModified() ) );
		assertEquals( 304, connection.getResponseCode() );

		connection = Web.open( server, "/a.txt" );
		// a date equal to the file's time gives 304; one a minute (60000 ms) earlier means the
		// file changed since, so 200.
		connection.setRequestProperty( "If-Modified-Since", HTTPUtil.formatDate( text.lastModified() - 60000 ) );
		assertEquals( 200, connection.getResponseCode() );
	}

	@Test
	public void byteRangeGives206() throws Exception
	{
		HttpURLConnection connection = Web.open( server, "/a.txt" );
		// bytes=6- asks from offset 6 to the end: of 11 bytes that is 6 to 10, the five bytes of
		// world.
		connection.setRequestProperty( "Range", "bytes=6-" );
		assertEquals( 206, connection.getResponseCode() );
		assertEquals( "bytes 6-10/11", connection.getHeaderField( "Content-Range" ) );
		assertEquals( "world", Web.body( connection ) );
	}

	@Test
	public void directoryRedirectsToItsWelcomeFile() throws Exception
	{
		HttpURLConnection connection = Web.open( server, "/" );
		assertEquals( 302, connection.getResponseCode() );
		// only the end of Location is checked, since the host part of the absolute URL may vary.
		assertTrue( connection.getHeaderField( "Location" ).endsWith( ":" + server.getXURL().getPort() + "/index.html" ) );
		assertTrue( Web.open( server, "/sub" ).getHeaderField( "Location" ).endsWith( "/sub/index.html" ) );
	}

	@Test
	public void missingFileIs404AndWebInfRefused() throws Exception
	{
		assertEquals( 404, Web.open( server, "/missing.txt" ).getResponseCode() );
		assertEquals( 403, Web.open( server, "/WEB-INF/secret.txt" ).getResponseCode() );
		// this path climbs out of sub and spells web-inf in lower case, and the test expects it
		// refused like the direct one.
		assertEquals( 403, Web.open( server, "/sub/../web-inf/secret.txt" ).getResponseCode() );
	}
}
