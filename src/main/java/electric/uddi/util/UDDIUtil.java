package electric.uddi.util;

import electric.uddi.Assertion;
import electric.uddi.Binding;
import electric.uddi.Business;
import electric.uddi.Service;
import electric.uddi.Subscription;
import electric.uddi.TModel;
import electric.uddi.admin.User;

/**
 * Helpers of the UDDI registry.
 */
public final class UDDIUtil
{
  private static final Class[] CLASSES = { User.class, Business.class, Service.class, Binding.class, TModel.class, Assertion.class, Subscription.class };
  private static final String[] NAMES = { "users", "businesses", "services", "bindings", "tModels", "assertions", "subscriptions" };

  private UDDIUtil()
  {
  }

  /**
   * Returns the name under which the entities of the class are stored.
   * @throws IllegalArgumentException if the class is no UDDI entity
   */
  public static String getName( Class theClass )
  {
    for ( int i = 0; i < CLASSES.length; i++ )
    {
      if ( CLASSES[i] == theClass )
      {
        return NAMES[i];
      }
    }

    throw new IllegalArgumentException( theClass.getName() + " is no uddi entity" );
  }
}
