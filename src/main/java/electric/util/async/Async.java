package electric.util.async;

import java.io.IOException;

/**
 * the handle of an asynchronous call: the caller reads the response from the transport
 * that the call sets, the server sends the response through the transport it is made with.
 */
public class Async
{
  private IAsyncTransport transport;
  private Object response;

  public Async()
  {
  }

  public Async( IAsyncTransport transport )
  {
    this.transport = transport;
  }

  public synchronized void setTransportHandler( IAsyncTransport transport )
  {
    this.transport = transport;
  }

  /**
   * @param timeout the milliseconds to wait, 0 to wait for ever
   * @return the response, or null if none came in time
   */
  public synchronized Object getResponse( long timeout )
    throws IOException
  {
    if( response == null )
      response = getTransport().receive( timeout );

    return response;
  }

  /**
   * sends the response to the caller.
   */
  public void setResponse( Object response )
    throws IOException
  {
    getTransport().send( response );
  }

  private synchronized IAsyncTransport getTransport()
    throws IOException
  {
    if( transport == null )
      throw new IOException( "no call has set the transport of the response" );

    return transport;
  }
}
