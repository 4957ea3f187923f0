/*
 * Maps HTTP status codes to their standard reason phrases. The table is filled once in a static
 * initializer and read through getStatusMessage. Codes with no entry get a generated message
 * instead of null.
 */
package electric.servlet;

import java.util.Hashtable;

/**
 * HTTPError keeps a mapping of http error codes to their associated messages.
 **/
public final class HTTPError {
  /**
   * Keys are Integer-boxed codes and values are reason phrases. Entries are added only during
   * class initialization.
   */
  private final static Hashtable exceptions = new Hashtable();

  static {
    initExceptions();
  }

  private static void addException( int code, String message ) {
    exceptions.put( new Integer( code ), message );
  }

  /**
   * Return the status 'message' of the given http status code
   */
  public static String getStatusMessage( int statusCode ) {
    // The code is boxed the same way addException boxed it, so equal codes find the same entry.
    String message = (String)exceptions.get( new Integer( statusCode ) );
    if ( message == null ) {
      // Unknown codes never yield null; for example, 418 gives "Response Status 418".
      message = "Response Status " + statusCode;
    }
    return message;
  }

  private static void initExceptions() {
    // Entries are listed alphabetically by phrase rather than by code. Order has no effect because
    // each code is its own key; a repeated code would replace the earlier phrase.
    addException( 202, "Accepted" );
    addException( 502, "Bad Gateway" );
    addException( 400, "Bad Request" );
    addException( 409, "Conflict" );
    addException( 100, "Continue" );
    addException( 201, "Created" );
    addException( 403, "Forbidden" );
    addException( 504, "Gateway Time-out" );
    addException( 410, "Gone" );
    addException( 505, "HTTP Version not supported" );
    addException( 500, "Internal Server Error" );
    addException( 411, "Length Required" );
    addException( 405, "Method Not Allowed" );
    addException( 301, "Moved Permanently" );
    addException( 302, "Found" );
    addException( 300, "Multiple Choices" );
    addException( 204, "No Content" );
    addException( 203, "Non-Authoritative Information" );
    addException( 406, "Not Acceptable" );
    addException( 404, "Not Found" );
    addException( 501, "Not Implemented" );
    addException( 304, "Not Modified" );
    addException( 200, "OK" );
    addException( 206, "Partial Content" );
    addException( 402, "Payment Required" );
    addException( 412, "Precondition Failed" );
    addException( 407, "Proxy Authentication Required" );
    addException( 413, "Request Entity Too Large" );
    addException( 408, "Request Time-out" );
    addException( 414, "Request-URI Too Large" );
    addException( 205, "Reset Content" );
    addException( 303, "See Other" );
    addException( 503, "Service Unavailable" );
    addException( 101, "Switching Protocols" );
    addException( 401, "Unauthorized" );
    addException( 415, "Unsupported Media Type" );
    addException( 305, "Use Proxy" );
  }
}
