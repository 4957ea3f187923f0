package electric.webserver;

import java.util.Hashtable;

/**
 * the web servers that are started, by port
 */
public final class WebServers
{
	private static final Hashtable webServers = new Hashtable();

	public static void addWebServer( int port, WebServer webServer )
	{
		webServers.put( new Integer( port ), webServer );
	}

	public static void removeWebServer( int port )
	{
		webServers.remove( new Integer( port ) );
	}

	/**
	 * @return the web servers that are started
	 */
	public static WebServer[] getWebServers()
	{
		synchronized( webServers )
		{
			return (WebServer[])webServers.values().toArray( new WebServer[ webServers.size() ] );
		}
	}
}
