/*
 * builds the navigation page as HTML: the product's short description, one link to "services" and
 * one link per shown service path. Each link opens in the frame named "services". The paths come
 * from ServiceHandler.getPaths, so the list is filtered and sorted the same way as the page the
 * links lead to. The page is written through ServiceHandler.writePage.
 */
package electric.console.handlers;

import electric.console.IConsoleConstants;
import electric.util.html.HTML;
import electric.util.product.Product;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * serves "/layout", the console's navigation: the product and a link to each service that
 * the console shows, opened in the services frame
 */
public class LayoutHandler implements IConsoleHandler, IConsoleConstants
{
	public boolean handle( String pathInfo, Hashtable query, ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		if( !"/layout".equals( pathInfo ) )
		{
			return false;
		}

		HTML body = HTML.document( Product.getShortDescription() );
		body.bold().text( Product.getShortDescription() );
		// this link carries no service id, so ServiceHandler lists every shown service.
		body.paragraph().link( "services" ).text( TREE_REGISTRY ).setAttribute( "target", "services" );
		HTML list = body.bulletList();
		String[] paths = ServiceHandler.getPaths();

		for( int i = 0; i < paths.length; i++ )
		{
			// the path is URL-encoded so it travels as a single query value, e.g. "a/b" becomes
			// "a%2Fb", while the link text shows it unencoded.
			list.item().link( "services?" + SERVICE_ID + "=" + URLEncoder.encode( paths[ i ], "UTF-8" ) ).text( paths[ i ] ).setAttribute( "target", "services" );
		}

		ServiceHandler.writePage( body, response );
		return true;
	}
}
