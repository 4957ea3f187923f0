package electric.console.handlers;

import java.io.IOException;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * a handler of console requests
 */
public interface IConsoleHandler
{
	/**
	 * @param pathInfo the path below the console, or null
	 * @param query the query's parameters, each a String[]
	 * @return true if the request was handled, which ends the dispatch
	 */
	boolean handle( String pathInfo, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException;
}
