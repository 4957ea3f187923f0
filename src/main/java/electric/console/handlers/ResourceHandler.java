package electric.console.handlers;

import electric.console.ConsoleServlet;
import electric.util.string.Strings;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * serves the console's files (a path with an extension) from the console/ resources;
 * a missing file is not found (404)
 */
public class ResourceHandler implements IConsoleHandler
{
	public boolean handle( String pathInfo, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		if( pathInfo == null || Strings.extension( pathInfo ).length() == 0 || pathInfo.indexOf( ".." ) != -1 )
		{
			return false;
		}

		try
		{
			ConsoleServlet.loadResource( "console" + pathInfo, context, response );
		}
		catch( FileNotFoundException exception )
		{
			response.sendError( HttpServletResponse.SC_NOT_FOUND, pathInfo );
		}

		return true;
	}
}
