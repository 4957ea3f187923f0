package electric.service;

import electric.proxy.IReference;
import electric.util.context.IContextHolder;
import electric.wsdl.WSDL;

/**
 * a published service: its description, its context and the reference that calls it.
 */
public interface IService extends IContextHolder
{
  WSDL getWSDL();

  IReference getReference();

  /**
   * called when the service is published.
   */
  void init();

  /**
   * called when the service is unpublished.
   */
  void destroy();
}
