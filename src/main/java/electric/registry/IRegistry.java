package electric.registry;

import electric.proxy.IReference;
import electric.util.Context;

/**
 * a registry that publishes objects under paths and binds references to them.
 */
public interface IRegistry
{
  /**
   * @return a reference to the object at path, or null if this registry cannot bind it
   */
  IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException;

  /**
   * @return true if this registry accepted the object
   */
  boolean publish( String path, Object object, Context context ) throws RegistryException;

  /**
   * @return true if this registry removed the object at path
   */
  boolean unpublish( String path ) throws RegistryException;
}
