/*
 * Gathers shared HTTP names and values: header names, request methods, MIME types, charset names,
 * status codes, ports and a few pre-encoded byte sequences for writing response headers. As
 * interface fields they are implicitly public, static and final, whether or not those modifiers
 * are written. Most are compile-time String or int constants, but SERVER_TYPE and the byte arrays
 * are computed when the interface is initialized, by calling Product and StringEncodings.
 */
package electric.util.http;

import electric.util.encoding.StringEncodings;
import electric.util.product.Product;

public interface IHTTPConstants
{
  /**
   * Declared without modifiers, yet implicitly public static final like every field of an
   * interface.
   */
  String HTTP_PROTOCOL = "http";
  String HTTPS_PROTOCOL = "https";
  public static final String CHARSET_EQUALS = "charset=";
  public static final String CONTENT_LENGTH = "Content-Length";
  public static final String CONTENT_TYPE = "Content-Type";
  public static final String CONTENT_LOCATION = "Content-Location";

  public static final String LOCATION = "Location";

  public static final String CONTENT_ID = "Content-ID";
  public static final String CHUNKED = "chunked";
  public static final String BOUNDARY = "boundary";
  public static final String START = "start";
  public static final String EXPECT_HEADER = "Expect";

  public static final String ACCEPT_LANGUAGE = "Accept-Language";

  public static final String CONTENT_LANGUAGE = "Content-Language";

  // For HTTP 1.0
  public static final String KEEP_ALIVE = "Keep-Alive";

  public static final String HOST = "Host";

  public static final String RANGE = "Range";

  public static final String CONNECTION = "Connection";

  public static final String CLOSE = "Close";

  public static final String SERVER = "Server";

  public static final String HTTP_1_0 = "HTTP/1.0";

  public static final String HTTP_1_1 = "HTTP/1.1";

  public static final String COOKIE_LISTENER = "cookieListener";

  // set cookie
  public static final String SET_COOKIE_0 = "Set-Cookie";
  public static final String SET_COOKIE_1 = "Set-Cookie2";

  // get cookie
  public static final String COOKIE = "Cookie";

  /**
   * Prefix of SERVER_TYPE below, which appends a slash and the product version.
   */
  public static final String SERVER_PREFIX = "TME-GLUE";

  /**
   * Not a compile-time constant: the product configuration is queried once, when the interface is
   * initialized, and an exception thrown there makes that initialization fail.
   */
  public static final String SERVER_TYPE = SERVER_PREFIX + "/" + Product.getProductConfig().getProductInfo().getVersion();

  public static final String USER_AGENT = "User-Agent";

  public static final String POST = "POST";

  public static final String GET = "GET";

  public static final String HEAD = "HEAD";

  public static final String DATE = "Date";

  public static final int DEFAULT_HTTPS_PORT = 443;

  public static final String GLUE_SESSION = "TME-GLUE-Session";

  public static final String AUTHORIZATION = "Authorization";

  public static final String PROXY_AUTHORIZATION = "Proxy-Authorization";

  public static final String BASIC = "Basic";

  public static final String DIGEST = "Digest";

  public static final String WWW_AUTHENTICATE = "WWW-Authenticate";

  public static final String CONNECT = "CONNECT";

  public static final String OK = "OK";

  public static final String LAST_MODIFIED = "Last-Modified";

  public static final String ACCEPT_RANGES = "Accept-Ranges";

  public static final String IF_MODIFIED_SINCE = "If-Modified-Since";

  public static final String TEXT_PLAIN = "text/plain";

  public static final String APPLICATION_BINARY = "application/binary";

  public static final String MULTIPART_CONTENT_TYPE = "Multipart/Related";

  public static final String TEXT_XML = "text/xml";

  public static final String TEXT_HTML = "text/html";

  public static final String TEXT_XML_UTF_8 = "text/xml; charset=UTF-8";

  public static final String FORM_URLENCODED = "application/x-www-form-urlencoded";

  public static final String APPLICATION_OCTET_STREAM = "application/octet-stream";

  /**
   * Alias of TEXT_PLAIN; DEFAULT_MIME_TYPE below holds the same text/plain value as a separate
   * literal.
   */
  public static final String DEFAULT_CONTENT_TYPE = TEXT_PLAIN;

  /** the ever popular MIME type of unknown type */
  public static final String DEFAULT_MIME_TYPE = "text/plain";
  
  public static final String TRANSFER_ENCODING = "Transfer-Encoding";

  public static final String MIME_BOUNDARY = "MIME_boundary";
  public static final String MIME_VERSION = "MIME-Version";
  public static final String CONTINUE_EXPECTATION = "100-continue";
  /**
   * Same header name as EXPECT_HEADER above.
   */
  public static final String EXPECT = "Expect";
  
  public static final String ASCII = "ASCII";
  public static final String DEFAULT_HTTP_CHARSET = "ISO-8859-1";

  public static final String MD5_HASH = "MD5";

  /**
   * Lacks final in its declaration but is still constant, because interface fields are implicitly
   * final.
   */
  static public String COLON_SLASH_SLASH="://";

  /**
   * Full status line plus the blank line of an interim 100 response, pre-encoded with
   * toProtocolEncoding; it pairs with CONTINUE_EXPECTATION and SC_CONTINUE.
   */
  public static final byte[] CONTINUATION_STATUS = StringEncodings.toProtocolEncoding( "HTTP/1.1 100 Continue\r\n\r\n" );

  // byte arrays used for writing parts of the response header
  public static final byte[] SEPARATOR = StringEncodings.toProtocolEncoding( ": " );
  public static final byte[] SLASH = StringEncodings.toProtocolEncoding( "/" );
  /**
   * CRLF ends each header line, and a second CRLF ends the header block.
   */
  public static final byte[] EOL = StringEncodings.toProtocolEncoding( "\r\n" );
  public static final byte[] SEMICOLON = StringEncodings.toProtocolEncoding( ";" );

  /**
   * The default port to listen on for servicing a proxy request.
   */
  static final public int DEFAULT_PROXY_PORT = 8000;

  // vendor specific headers
  public static final String WEBM_SPECIAL_HEADER_PREFIX="$$$WEBM_";
  /**
   * All three of these names begin with WEBM_SPECIAL_HEADER_PREFIX, so a check against the prefix
   * matches each of them; only PROXY_CERT_CHAIN_HEADER ends in a hyphen.
   */
  public static final String PROXY_CERT_CHAIN_LENGTH = "$$$WEBM_CertChainLength";
  public static final String PROXY_CERT_CHAIN_HEADER = "$$$WEBM_Cert-";
  public static final String PROXY_CLIENT_HOSTADDRESS = "$$$WEBM_ProxyClientHost";

  // security headers
  public static final String X_FRAME_OPTIONS = "X-Frame-Options";
  public static final String X_XSS_PROTECTION = "X-XSS-Protection";
  public static final String X_CONTENT_TYPE_OPTIONS = "X-Content-Type-Options";
  public static final String STRICT_TRANSPORT_SECURITY = "Strict-Transport-Security";
  public static final String CONTENT_SECURITY_POLICY = "Content-Security-Policy";

  // HTTP status codes
  public static final int SC_PROXY_AUTHENTICATION_REQUIRED = 407;
  public static final int SC_OK = 200;
  public static final int SC_UNAUTHORIZED = 401;
  public static final int SC_CONTINUE = 100;
  /**
   * SC_MOVED is 302 and SC_MOVED_PERMANENTLY is 301, the standard Found and Moved Permanently
   * codes.
   */
  public static final int SC_MOVED = 302;
  public static final int SC_MOVED_PERMANENTLY = 301;
}
