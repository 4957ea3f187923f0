/*
 * answers the console root: a null path info or "/" gets console/index.html written to the
 * response, while any other path returns false so the dispatch tries the other handlers.
 */
package electric.console.handlers;

import electric.console.ConsoleServlet;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * serves the console's default page, the frames of the layout and the services
 */
public class DefaultHandler implements IConsoleHandler
{
	public boolean handle( String pathInfo, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		// a null path info counts as the root, since a request for the console itself may carry no
		// path below it.
		if( pathInfo != null && !pathInfo.equals( "/" ) )
		{
			return false;
		}

		ConsoleServlet.loadResource( "console/index.html", context, response );
		return true;
	}
}
