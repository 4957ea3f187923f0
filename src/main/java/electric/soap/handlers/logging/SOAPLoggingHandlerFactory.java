package electric.soap.handlers.logging;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.handlers.ISOAPHandlerFactory;

/**
 * puts a logging handler in every service's chain.
 */
public final class SOAPLoggingHandlerFactory implements ISOAPHandlerFactory
{
  public ISOAPHandler newSOAPHandler( IService service, ISOAPHandler next )
  {
    return new SOAPLoggingHandler( service, next );
  }
}
