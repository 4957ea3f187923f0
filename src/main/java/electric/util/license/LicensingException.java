package electric.util.license;

/**
 * thrown when the installed licence does not allow an operation.
 */
public class LicensingException extends RuntimeException
  {
  public LicensingException( String message )
    {
    super( message );
    }
  }
