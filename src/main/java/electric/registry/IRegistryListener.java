package electric.registry;

import electric.util.Context;

/**
 * told when a registry publishes or unpublishes an object.
 */
public interface IRegistryListener
{
  void published( IRegistry registry, String path, Object object, Context context );

  void unpublished( IRegistry registry, String path, Object object );
}
