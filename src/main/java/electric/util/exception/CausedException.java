package electric.util.exception;

/**
 * checked exception with an optional cause.
 */
public class CausedException extends Exception
{
  public CausedException( String message )
  {
    super( message );
  }

  public CausedException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
