/*
 * handle checks every requested path, then lists, for each path, the operation signatures of every
 * port type in that service's WSDL. getPaths and isShown limit both this page and LayoutHandler's
 * links to paths below ConsoleConfig's registry path. writePage encodes and sends the pages of
 * both handlers.
 */
package electric.console.handlers;

import electric.console.ConsoleServlet;
import electric.console.IConsoleConstants;
import electric.glue.pro.config.ConsoleConfig;
import electric.registry.local.LocalRegistry;
import electric.service.IService;
import electric.util.array.ArrayUtil;
import electric.util.html.HTML;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.PortType;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * serves "/services": the services published below the console's registry path with the
 * operations of their WSDL; ?serviceId=path shows that one service only
 */
public class ServiceHandler implements IConsoleHandler, IConsoleConstants
{
	public ServiceHandler( ConsoleServlet servlet )
	{
	}

	public boolean handle( String pathInfo, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		if( !"/services".equals( pathInfo ) )
		{
			return false;
		}

		// the query maps each name to a String[], so repeated serviceId parameters show several
		// services in the order they were given.
		String[] paths = (String[])query.get( SERVICE_ID );

		if( paths == null )
		{
			paths = getPaths();
		}

		// every path is checked before anything is written, so a single hidden or unpublished path
		// yields a 404 with no partial page; true is returned because the request has been
		// answered.
		for( int i = 0; i < paths.length; i++ )
		{
			if( !isShown( paths[ i ] ) || LocalRegistry.get( paths[ i ] ) == null )
			{
				response.sendError( HttpServletResponse.SC_NOT_FOUND, INVALID_SERVICE_ID );
				return true;
			}
		}

		HTML body = HTML.document( SERVICES );
		body.heading( 1 ).text( SERVICES );

		for( int i = 0; i < paths.length; i++ )
		{
			body.heading( 2 ).text( paths[ i ] );
			HTML list = body.bulletList();

			for( Enumeration portTypes = ((IService)LocalRegistry.get( paths[ i ] )).getWSDL().getPortTypes(); portTypes.hasMoreElements(); )
			{
				Operation[] operations = ((PortType)portTypes.nextElement()).getOperations();

				for( int j = 0; j < operations.length; j++ )
				{
					list.item().text( getSignature( operations[ j ] ) );
				}
			}
		}

		writePage( body, response );
		return true;
	}

	/**
	 * @return the paths of the services published below the console's registry path
	 */
	static String[] getPaths()
	{
		String[] all = LocalRegistry.getPaths();
		String[] paths = new String[ 0 ];

		for( int i = 0; i < all.length; i++ )
		{
			if( isShown( all[ i ] ) )
			{
				// the array grows by one element for each shown path.
				paths = (String[])ArrayUtil.addElement( paths, all[ i ] );
			}
		}

		// sorting gives the console's lists a stable order whatever order the registry returns.
		Arrays.sort( paths );
		return paths;
	}

	private static boolean isShown( String path )
	{
		// both sides are wrapped in slashes and runs of slashes are collapsed, so a registry path
		// "a" or "/a/" gives "/a/"; the path "a/b" becomes "/a/b/" and matches, while "ab" becomes
		// "/ab/" and does not. An empty registry path gives "/", which every path matches.
		String root = ( "/" + ConsoleConfig.getRegistryPath() + "/" ).replaceAll( "/+", "/" );
		return ( "/" + path + "/" ).replaceAll( "/+", "/" ).startsWith( root );
	}

	/**
	 * @return e.g. "add( int a, int b )", a part of an element is shown by its name only
	 */
	private static String getSignature( Operation operation )
	{
		StringBuffer signature = new StringBuffer( operation.getName() ).append( "(" );
		// an operation without an input message has no parts and prints as "name()".
		Part[] parts = ( operation.getInput() == null ) ? new Part[ 0 ] : operation.getInput().getMessage().getParts();

		for( int i = 0; i < parts.length; i++ )
		{
			signature.append( ( i == 0 ) ? " " : ", " );

			// a part without a type is shown by its name only.
			if( parts[ i ].getType() != null )
			{
				signature.append( parts[ i ].getType().getName() ).append( ' ' );
			}

			signature.append( parts[ i ].getName() );
		}

		return signature.append( ( parts.length == 0 ) ? ")" : " )" ).toString();
	}

	static void writePage( HTML body, HttpServletResponse response ) throws IOException
	{
		// the text is encoded first so the Content-Length counts bytes rather than characters;
		// "é", for example, takes two bytes.
		byte[] bytes = body.asString().getBytes( "UTF-8" );
		response.setContentType( "text/html; charset=UTF-8" );
		response.setHeader( CACHE_CONTROL, NO_CACHE );
		response.setContentLength( bytes.length );
		response.getOutputStream().write( bytes );
	}
}
