/*
 * Keeps the process-wide list of servers; adding and removing replace the array under the class
 * lock, so readers use it without locking.
 */
package electric.server;

import electric.util.XURL;
import electric.util.array.ArrayUtil;

/**
 * the servers running in this process.
 */
public final class Servers
{
  private static IServer[] servers = new IServer[ 0 ];

  public static synchronized void addServer( IServer server )
  {
    servers = (IServer[]) ArrayUtil.addElement( servers, server );
  }

  public static synchronized void removeServer( IServer server )
  {
    servers = (IServer[]) ArrayUtil.removeElement( servers, server );
  }

  public static IServer[] getServers()
  {
    return servers;
  }

  /**
   * @return the server whose url starts the url, or null
   */
  public static IServer getServerForPath( XURL url )
  {
    IServer[] all = servers;
    String path = url.toString();

    // Servers are tried in the order added, and the first whose URL string is a prefix of the
    // given URL wins.
    for( int i = 0; i < all.length; i++ )
      if( path.startsWith( all[ i ].getPath().toString() ) )
        return all[ i ];

    return null;
  }
}
