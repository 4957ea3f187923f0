/*
 * writes a JSP page into a temporary docbase, serves it on any free port and expects it compiled
 * and run: the expression 6 * 7 prints 42 and the request URI is written back.
 */
package electric.webserver;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JSPTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void jspPageIsCompiledAndRun() throws Exception
	{
		Web.write( new File( folder.getRoot(), "hello.jsp" ), "<%@ page contentType=\"text/plain\" session=\"false\" %>Hello <%= 6 * 7 %> from <%= request.getRequestURI() %>" );
		WebServer server = new WebServer( "http://localhost:0" );
		server.setDocbase( folder.getRoot().getPath() );
		server.startup();

		try
		{
			assertEquals( "Hello 42 from /hello.jsp", Web.get( server, "/hello.jsp" ).trim() );
		}
		finally
		{
			// shutdown sits in finally so a failed assertion still closes the server.
			server.shutdown();
		}
	}
}
