package electric.service.reference;

import electric.proxy.IReference;
import electric.service.IService;

/**
 * makes the reference a service's chain gets from this factory.
 */
public interface IReferenceFactory
{
  IReference newReference( IService service );
}
