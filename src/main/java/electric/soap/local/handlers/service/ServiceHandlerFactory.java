package electric.soap.local.handlers.service;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.handlers.ISOAPHandlerFactory;

/**
 * ends every service's chain with the handler that calls the service.
 */
public final class ServiceHandlerFactory implements ISOAPHandlerFactory
{
  public ISOAPHandler newSOAPHandler( IService service, ISOAPHandler next )
  {
    return new ServiceHandler( service );
  }
}
