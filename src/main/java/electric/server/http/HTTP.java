package electric.server.http;

import electric.server.Servers;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.soap.http.handler.HTTPToSOAP;
import electric.soap.http.handler.HTTPToWSDL;
import electric.util.Context;
import electric.util.XURL;
import electric.util.product.Product;
import electric.webserver.WebServer;
import electric.webserver.WebServers;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * starts SOAP servers over HTTP and HTTPS
 */
public final class HTTP
{
	/**
	 * @see #startup(String, Context)
	 */
	public static HTTPContext startup( String url ) throws IOException
	{
		return startup( url, new Context() );
	}

	/**
	 * serves the registry's services below the url, e.g. "http://localhost:8004/soap": a service
	 * published at "calc" answers SOAP at .../soap/calc and its WSDL at .../soap/calc.wsdl. the
	 * web server of the url's port is started if none runs there yet (port 0: a free one).
	 * properties: "registryRoot", the registry path served (""); "keyManager" for https.
	 * @return the context of the server in the web server
	 */
	public static synchronized HTTPContext startup( String url, Context properties ) throws IOException
	{
		Product.startup();
		HTTPToSOAP.startup();
		HTTPToWSDL.startup();
		XURL xurl = new XURL( url );
		WebServer server = getWebServer( xurl, properties );
		String file = ( xurl.getFile() == null ) ? "" : xurl.getFile();
		XURL path = new XURL( xurl.getProtocol(), xurl.getHost(), server.getXURL().getPort(), file, null );
		HTTPContext context = new HTTPContext( null );
		ServletServer servlet = new ServletServer( path, properties.getStringProperty( "registryRoot", "" ) );
		context.addConfig( "/*", new Config( "soap", servlet ) );
		try
		{
			server.addContext( file, context );
		}
		catch( ServletException exception )
		{
			throw (IOException)new IOException( "cannot start the context " + file ).initCause( exception );
		}

		Servers.addServer( servlet );
		return context;
	}

	/**
	 * @return the running web server of the port, else a new one, started
	 */
	private static WebServer getWebServer( XURL xurl, Context properties ) throws IOException
	{
		WebServer[] servers = WebServers.getWebServers();

		for( int i = 0; xurl.getPort() != 0 && i < servers.length; i++ )
		{
			if( servers[ i ].getXURL().getPort() == xurl.getPort() )
			{
				return servers[ i ];
			}
		}

		WebServer server = new WebServer( xurl.getProtocol() + "://" + xurl.getHost() + ":" + xurl.getPort(), properties );
		server.startup();
		return server;
	}
}
