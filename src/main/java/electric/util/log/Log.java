package electric.util.log;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * the log. each event name gets a bit code from getCode(); a message is written to
 * standard output when its event is switched on, by addEvent() or by naming the event
 * in the comma separated system property electric.log (for example -Delectric.log=SOAP,HTTP).
 */
public final class Log
  {
  public static final String LOG_PROPERTY = "electric.log";

  private static final Hashtable codes = new Hashtable(); // name -> Long
  private static final Hashtable names = new Hashtable(); // Long -> name
  private static long events;

  static
    {
    String property = System.getProperty( LOG_PROPERTY );

    if( property != null )
      for( StringTokenizer tokens = new StringTokenizer( property, ", " ); tokens.hasMoreTokens(); )
        addEvent( tokens.nextToken() );
    }

  // ********** codes **********

  /**
   * return the code of the named event, giving it the next free bit on first use.
   * @param name the event name
   */
  public static synchronized long getCode( String name )
    {
    Long code = (Long) codes.get( name );

    if( code == null )
      {
      if( codes.size() == 64 )
        throw new IllegalStateException( "no free log code for " + name );

      code = Long.valueOf( 1L << codes.size() );
      codes.put( name, code );
      names.put( code, name );
      }

    return code.longValue();
    }

  // ********** events **********

  /**
   * switch on logging of the named event.
   * @param name the event name
   */
  public static synchronized void addEvent( String name )
    {
    events |= getCode( name );
    }

  /**
   * switch off logging of the named event.
   * @param name the event name
   */
  public static synchronized void removeEvent( String name )
    {
    events &= ~getCode( name );
    }

  /**
   * @param code the event code
   * @return true if messages of the event are written
   */
  public static boolean isLogging( long code )
    {
    return (events & code) != 0;
    }

  // ********** logging **********

  public static void log( long code, String message )
    {
    if( isLogging( code ) )
      write( code, message, null );
    }

  public static void log( long code, Object message )
    {
    if( isLogging( code ) )
      write( code, String.valueOf( message ), null );
    }

  /**
   * log a comment.
   */
  public static void log( String message )
    {
    log( ILoggingConstants.COMMENT_EVENT, message );
    }

  public static void log( long code, Throwable throwable )
    {
    if( isLogging( code ) )
      write( code, null, throwable );
    }

  public static void log( long code, String message, Throwable throwable )
    {
    if( isLogging( code ) )
      write( code, message, throwable );
    }

  public static void logException( Throwable throwable )
    {
    log( ILoggingConstants.EXCEPTION_EVENT, throwable );
    }

  public static void logException( String message, Throwable throwable )
    {
    log( ILoggingConstants.EXCEPTION_EVENT, message, throwable );
    }

  public static void logWarning( String message )
    {
    log( ILoggingConstants.WARNING_EVENT, message );
    }

  private static synchronized void write( long code, String message, Throwable throwable )
    {
    String prefix = "LOG." + names.get( Long.valueOf( code ) ) + ": ";

    if( message != null )
      System.out.println( prefix + message );

    if( throwable != null )
      {
      System.out.print( prefix );
      throwable.printStackTrace( System.out );
      }
    }
  }
