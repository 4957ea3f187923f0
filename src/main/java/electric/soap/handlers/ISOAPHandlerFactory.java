package electric.soap.handlers;

import electric.service.IService;
import electric.soap.ISOAPHandler;

/**
 * makes the handler a service's chain gets from this factory.
 */
public interface ISOAPHandlerFactory
{
  /**
   * @param next the rest of the chain, or null
   * @return the new handler, or null to leave the chain as it is
   */
  ISOAPHandler newSOAPHandler( IService service, ISOAPHandler next );
}
