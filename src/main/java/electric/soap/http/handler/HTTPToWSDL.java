package electric.soap.http.handler;

import electric.registry.Registry;
import electric.server.IServer;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.util.string.Strings;
import electric.xml.dom.DomUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * answers an HTTP GET of <path>.wsdl with the WSDL of the service published at the path
 */
public final class HTTPToWSDL implements IServletHandler
{
	public static void startup()
	{
		ServletServer.addHandlerType( HTTPToWSDL.class );
	}

	public void init( IServer server )
	{
	}

	/**
	 * @return false for other requests, and when no service is published at the path
	 */
	public boolean service( IServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		String pathInfo = request.getPathInfo();

		if( server.getRoot() == null || !"GET".equals( request.getMethod() ) || pathInfo == null || !pathInfo.endsWith( ".wsdl" ) )
		{
			return false;
		}

		Object service;
		try
		{
			service = Registry.get( Strings.splice( server.getRoot(), pathInfo.substring( 0, pathInfo.length() - 5 ) ) );
		}
		catch( Exception exception )
		{
			return false;
		}

		if( !( service instanceof IService ) )
		{
			return false;
		}

		response.setContentType( "text/xml; charset=UTF-8" );
		HTTPServletUtil.writeContent( request, response, DomUtils.getByteArray( ( (IService)service ).getWSDL().getDocument() ) );
		return true;
	}
}
