package electric.server;

import electric.util.XURL;

/**
 * a server that makes the registry's services reachable over a protocol.
 */
public interface IServer
{
  /**
   * @return the url of the server
   */
  XURL getPath();

  /**
   * @return the registry path of the service at the url
   */
  String getLocalPath( String url );

  /**
   * @return the registry path whose services this server serves, or null if none
   */
  String getRoot();

  String getType();
}
