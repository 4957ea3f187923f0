package electric.util.log;

/**
 * the general logging events. each event is a bit code from Log.getCode().
 */
public interface ILoggingConstants
  {
  long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );
  long WARNING_EVENT = Log.getCode( "WARNING" );
  long ERROR_EVENT = Log.getCode( "ERROR" );
  long STARTUP_EVENT = Log.getCode( "STARTUP" );
  long SHUTDOWN_EVENT = Log.getCode( "SHUTDOWN" );
  long CONFIG_EVENT = Log.getCode( "CONFIG" );
  long DEBUG_EVENT = Log.getCode( "DEBUG" );
  long COMMENT_EVENT = Log.getCode( "COMMENT" );
  long SECURITY_EVENT = Log.getCode( "SECURITY" );
  long SQL_EVENT = Log.getCode( "SQL" );
  }
