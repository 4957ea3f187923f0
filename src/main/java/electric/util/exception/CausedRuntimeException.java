package electric.util.exception;

/**
 * unchecked exception with a cause.
 */
public class CausedRuntimeException extends RuntimeException
{
  public CausedRuntimeException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
