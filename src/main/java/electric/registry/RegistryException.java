package electric.registry;

import electric.util.exception.CausedException;

/**
 * thrown when a registry cannot publish, unpublish or bind.
 */
public class RegistryException extends CausedException
{
  public RegistryException( String message )
  {
    super( message );
  }

  public RegistryException( Throwable cause )
  {
    super( cause.toString(), cause );
  }
}
