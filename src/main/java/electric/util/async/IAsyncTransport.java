package electric.util.async;

import java.io.IOException;

/**
 * carries the response of an asynchronous call between its two sides.
 */
public interface IAsyncTransport
{
  /**
   * @param timeout the milliseconds to wait, 0 to wait for ever
   * @return the response, or null if none came in time
   */
  Object receive( long timeout )
    throws IOException;

  /**
   * sends the response to the caller.
   */
  void send( Object response )
    throws IOException;
}
