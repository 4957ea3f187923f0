package electric.soap.security;

/**
 * security could not be applied to or checked on a message.
 */
public class SOAPSecurityException extends Exception
{
  public SOAPSecurityException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
