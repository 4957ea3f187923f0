package electric.util.java;

import javax.servlet.http.HttpServletRequest;

/**
 * what the running VM and container allow.
 */
public final class VMOptions
{
  private VMOptions()
  {}

  /**
   * returns the system property, or null if none or if reading it isn't allowed
   */
  public static String getSystemProperty( String name )
  {
    return getSystemProperty( name, null );
  }

  public static String getSystemProperty( String name, String defaultValue )
  {
    try
    {
      return System.getProperty( name, defaultValue );
    }
    catch ( SecurityException exception )
    {
      return defaultValue;
    }
  }

  /**
   * returns true if the request's container implements getHeaders( String )
   */
  public static boolean supportsGetHeaders( HttpServletRequest request )
  {
    try
    {
      request.getClass().getMethod( "getHeaders", new Class[]{ String.class } );
      return true;
    }
    catch ( Exception exception )
    {
      return false;
    }
  }
}
