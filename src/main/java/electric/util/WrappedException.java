package electric.util;

/**
 * unchecked exception that carries a checked one.
 */
public class WrappedException extends RuntimeException
{
  public WrappedException( Throwable exception )
  {
    super( exception );
  }
}
