package electric.webserver.messages;

import electric.webserver.messages.tcp.TCPMessageFactory;

import java.util.Hashtable;

/**
 * the message factories by key: the protocol, plus "proxy" behind a reverse proxy
 */
public final class MessageFactories
{
	private static final Hashtable factories = new Hashtable();

	static
	{
		factories.put( "http", new TCPMessageFactory() );
		factories.put( "https", new TCPMessageFactory() );
		factories.put( "httpproxy", new TCPMessageFactory( true ) );
		factories.put( "httpsproxy", new TCPMessageFactory( true ) );
	}

	/**
	 * @return the factory for the key, or null
	 */
	public static IMessageFactory getFactory( String key )
	{
		return (IMessageFactory)factories.get( key );
	}
}
