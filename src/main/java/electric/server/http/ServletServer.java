package electric.server.http;

import electric.server.IServer;
import electric.server.Servers;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.string.Strings;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * the servlet of a SOAP server over HTTP: serves the registry below its root at its url. each
 * request goes to one instance of every registered handler type, in the order they were added,
 * until one takes it.
 */
public class ServletServer extends HttpServlet implements IServer
{
	private static Class[] handlerTypes = new Class[ 0 ];

	private XURL path;
	private String root;
	private IServletHandler[] handlers = new IServletHandler[ 0 ];

	/**
	 * adds a type of IServletHandler with a no-arg constructor; a type added twice counts once
	 */
	public static synchronized void addHandlerType( Class type )
	{
		for( int i = 0; i < handlerTypes.length; i++ )
		{
			if( handlerTypes[ i ] == type )
			{
				return;
			}
		}

		handlerTypes = (Class[])ArrayUtil.addElement( handlerTypes, type );
	}

	/**
	 * @param path the url of the server
	 * @param root the registry path it serves
	 */
	public ServletServer( XURL path, String root )
	{
		this.path = path;
		this.root = root;
	}

	public void destroy()
	{
		Servers.removeServer( this );
	}

	/**
	 * @return a handler of each registered type, made and initialized at the first request after the type was added
	 */
	private synchronized IServletHandler[] getHandlers() throws ServletException
	{
		Class[] types = handlerTypes;

		for( int i = handlers.length; i < types.length; i++ )
		{
			try
			{
				IServletHandler handler = (IServletHandler)types[ i ].newInstance();
				handler.init( this );
				handlers = (IServletHandler[])ArrayUtil.addElement( handlers, handler );
			}
			catch( Exception exception )
			{
				throw new ServletException( "cannot make handler " + types[ i ].getName(), exception );
			}
		}

		return handlers;
	}

	/**
	 * a request no handler takes gets 404
	 */
	protected void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException
	{
		IServletHandler[] handlers = getHandlers();

		for( int i = 0; i < handlers.length; i++ )
		{
			if( handlers[ i ].service( this, request, response ) )
			{
				return;
			}
		}

		if( !response.isCommitted() )
		{
			response.sendError( HttpServletResponse.SC_NOT_FOUND, "no handler for " + request.getRequestURI() );
		}
	}

	public XURL getPath()
	{
		return path;
	}

	/**
	 * @return the registry path of the service at the url, below the root
	 */
	public String getLocalPath( String url )
	{
		String prefix = path.toString();
		return Strings.splice( root, url.startsWith( prefix ) ? url.substring( prefix.length() ) : url );
	}

	public String getRoot()
	{
		return root;
	}

	public String getType()
	{
		return "http";
	}

	public String toString()
	{
		return "ServletServer(" + path + ", root " + root + ")";
	}
}
