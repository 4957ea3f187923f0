package electric.util.string;

/**
 * base64 text of bytes, as in http basic authentication.
 */
public final class Base64
{
  private Base64()
  {}

  public static String toBase64( byte[] bytes )
  {
    return java.util.Base64.getEncoder().encodeToString( bytes );
  }

  public static byte[] fromBase64( String text )
  {
    return java.util.Base64.getMimeDecoder().decode( text );
  }
}
