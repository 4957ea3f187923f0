/*
 * A servlet request over one HTTP message whose request line, headers and whole body were already
 * read. The constructor splits the uri into path and query, and takes the addresses and scheme
 * from the socket channel. The package setters add the context, servlet path and path info
 * afterwards. Headers, cookies, locales and server name and port are derived from the MIMEHeaders
 * on each call. The input stream, reader and parameter map are built once, on first use, from the
 * body bytes. Because the parameter map decodes the body array itself, reading the input stream
 * first does not take the form parameters away.
 */
package electric.servlet;

import electric.net.channel.IChannel;
import electric.net.socket.SocketChannel;
import electric.servlet.cookies.Cookies;
import electric.servlet.util.HTTPServletUtil;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEHeaders;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
 * an HTTP request read from a channel, with its body. sessions and authentication are
 * not kept: there is no session, user or principal.
 */
public class InboundHTTPRequest implements HttpServletRequest, IHTTPConstants
{
	private IChannel channel;
	private String method;
	private String requestURI;
	private String queryString;
	private String version;
	private MIMEHeaders headers;
	/**
	 * The whole body. getContentLength answers from the Content-Length header, not from this
	 * array's length.
	 */
	private byte[] content;
	private String scheme = HTTP_PROTOCOL;
	private String remoteAddr;
	private String localAddr;
	private int localPort;
	private HTTPContext context;
	/**
	 * contextPath and servletPath start empty, and pathInfo stays null, until the package setters
	 * run.
	 */
	private String contextPath = "";
	private String servletPath = "";
	private String pathInfo;
	/**
	 * Set only through setCharacterEncoding; while null, the charset parameter of the content type
	 * is used instead.
	 */
	private String characterEncoding;
	private Hashtable attributes = new Hashtable();
	/**
	 * Built lazily by getParameterMap, mapping each name to a String[].
	 */
	private Hashtable parameters;
	private ServletInputStream input;
	private BufferedReader reader;
	private OutboundHTTPResponse response;

	public InboundHTTPRequest( SocketChannel channel, String method, String uri, String version, MIMEHeaders headers, byte[] content )
	{
		this.channel = channel;
		this.method = method;
		this.version = version;
		this.headers = headers;
		this.content = content;

		int start = uri.indexOf( COLON_SLASH_SLASH );
		if( start != -1 )
		{
			// an absolute uri: keep the path
			int slash = uri.indexOf( '/', start + COLON_SLASH_SLASH.length() );
			// When nothing after the separator holds a slash, the path becomes "/".
			uri = ( slash == -1 ) ? "/" : uri.substring( slash );
		}

		// The uri is split at the first '?': "/a/b?x=1&y" gives requestURI "/a/b" and queryString
		// "x=1&y", while "/a?" gives an empty, not null, query string.
		int question = uri.indexOf( '?' );
		requestURI = ( question == -1 ) ? uri : uri.substring( 0, question );
		queryString = ( question == -1 ) ? null : uri.substring( question + 1 );

		// Addresses are taken from the socket in numeric form; setRemoteAddr can later replace
		// remoteAddr with the one a proxy reports.
		Socket socket = channel.getSocket();
		remoteAddr = socket.getInetAddress().getHostAddress();
		localAddr = socket.getLocalAddress().getHostAddress();
		localPort = socket.getLocalPort();

		// An ssl or HTTPS channel makes the scheme HTTPS, which isSecure and getRequestURL then
		// report.
		if( "ssl".equals( channel.getProtocol() ) || HTTPS_PROTOCOL.equals( channel.getProtocol() ) )
		{
			scheme = HTTPS_PROTOCOL;
		}
	}

	public IChannel getChannel()
	{
		return channel;
	}

	public String getVersion()
	{
		return version;
	}

	public void setHTTPResponse( OutboundHTTPResponse response )
	{
		this.response = response;
	}

	/**
	 * @return true if the client keeps the connection: by default in HTTP/1.1, on request in HTTP/1.0
	 */
	public boolean isKeepAlive()
	{
		// A missing Connection header means keep-alive for HTTP_1_1 and close for every other
		// version, since equalsIgnoreCase of null is false.
		String connection = getHeader( CONNECTION );

		if( HTTP_1_1.equals( version ) )
		{
			return !CLOSE.equalsIgnoreCase( connection );
		}

		return KEEP_ALIVE.equalsIgnoreCase( connection );
	}

	public HTTPContext getContext()
	{
		return context;
	}

	void setContext( HTTPContext context )
	{
		this.context = context;
	}

	void setContextPath( String contextPath )
	{
		this.contextPath = contextPath;
	}

	void setServletPath( String servletPath )
	{
		this.servletPath = servletPath;
	}

	void setPathInfo( String pathInfo )
	{
		this.pathInfo = pathInfo;
	}

	/**
	 * sets the client address, as told by a reverse proxy
	 */
	public void setRemoteAddr( String remoteAddr )
	{
		this.remoteAddr = remoteAddr;
	}

	//
	// ServletRequest
	//----------------------------------------------------------------------------------------

	public Object getAttribute( String name )
	{
		return attributes.get( name );
	}

	public Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	public void setAttribute( String name, Object value )
	{
		// A null value removes the name, because a Hashtable cannot hold null values.
		if( value == null )
		{
			attributes.remove( name );
		}
		else
		{
			attributes.put( name, value );
		}
	}

	public void removeAttribute( String name )
	{
		attributes.remove( name );
	}

	public String getCharacterEncoding()
	{
		// An encoding set by setCharacterEncoding wins over the charset of the Content-Type
		// header; the result is null when neither exists.
		return ( characterEncoding != null ) ? characterEncoding : HTTPServletUtil.getContentTypeCharset( getContentType() );
	}

	public void setCharacterEncoding( String encoding ) throws UnsupportedEncodingException
	{
		try
		{
			// This only checks that the charset name is known. Any failure, including a null or
			// illegal name, becomes UnsupportedEncodingException and leaves the previous encoding
			// in place.
			Charset.forName( encoding );
		}
		catch( Exception exception )
		{
			throw new UnsupportedEncodingException( encoding );
		}

		characterEncoding = encoding;
	}

	public int getContentLength()
	{
		return headers.getContentLength();
	}

	public String getContentType()
	{
		return getHeader( CONTENT_TYPE );
	}

	public ServletInputStream getInputStream()
	{
		// There is one stream per request over the body bytes, so the body can be read through
		// only once, and getReader reads from this same position.
		if( input == null )
		{
			final ByteArrayInputStream bytes = new ByteArrayInputStream( content );

			input = new ServletInputStream()
			{
				public int read()
				{
					return bytes.read();
				}

				public int read( byte[] buffer, int offset, int length )
				{
					return bytes.read( buffer, offset, length );
				}

				public int available()
				{
					return bytes.available();
				}
			};
		}

		return input;
	}

	public BufferedReader getReader() throws IOException
	{
		if( reader == null )
		{
			String encoding = getCharacterEncoding();
			// The encoding is fixed when the reader is first made, falling back to
			// DEFAULT_HTTP_CHARSET. An unknown name makes InputStreamReader throw
			// UnsupportedEncodingException.
			reader = new BufferedReader( new InputStreamReader( getInputStream(), ( encoding == null ) ? DEFAULT_HTTP_CHARSET : encoding ) );
		}

		return reader;
	}

	public String getParameter( String name )
	{
		String[] values = getParameterValues( name );
		// Only the first value is returned: for the query "a=1&a=2" it is "1".
		return ( values == null ) ? null : values[ 0 ];
	}

	public Enumeration getParameterNames()
	{
		// The cast holds because getParameterMap always returns the parameters Hashtable.
		return ( (Hashtable)getParameterMap() ).keys();
	}

	public String[] getParameterValues( String name )
	{
		return (String[])getParameterMap().get( name );
	}

	/**
	 * @return the parameters of the query string and of a posted form, each name to a String[]
	 */
	public synchronized Map getParameterMap()
	{
		// The map is built once, under the request's lock, with the query parameters going in
		// before the form parameters. Because of this, a later setCharacterEncoding no longer
		// changes the decoded body.
		if( parameters == null )
		{
			parameters = new Hashtable();
			addParameters( queryString );
			String contentType = getContentType();

			// Only a POST whose lowercased content type starts with FORM_URLENCODED has its body
			// decoded as a form; other bodies are left to the input stream.
			if( POST.equals( method ) && contentType != null && contentType.toLowerCase().startsWith( FORM_URLENCODED ) )
			{
				try
				{
					// An unknown encoding silently drops the form parameters and keeps those of
					// the query.
					String encoding = getCharacterEncoding();
					addParameters( new String( content, ( encoding == null ) ? DEFAULT_HTTP_CHARSET : encoding ) );
				}
				catch( UnsupportedEncodingException exception )
				{
				}
			}
		}

		return parameters;
	}

	private void addParameters( String query )
	{
		if( query == null )
		{
			return;
		}

		Hashtable added;
		try
		{
			// A malformed query string, such as one with a bad % escape, adds none of its
			// parameters.
			added = HttpUtils.parseQueryString( query );
		}
		catch( IllegalArgumentException exception )
		{
			return;
		}

		for( Enumeration names = added.keys(); names.hasMoreElements(); )
		{
			String name = (String)names.nextElement();
			String[] values = (String[])added.get( name );
			String[] old = (String[])parameters.get( name );

			// A name found in both query and body keeps all its values, query first: query "a=1"
			// and body "a=2" give a = {"1", "2"}.
			if( old != null )
			{
				String[] both = new String[ old.length + values.length ];
				System.arraycopy( old, 0, both, 0, old.length );
				System.arraycopy( values, 0, both, old.length, values.length );
				values = both;
			}

			parameters.put( name, values );
		}
	}

	public String getProtocol()
	{
		return version;
	}

	public String getScheme()
	{
		return scheme;
	}

	/**
	 * @return the host of the Host header, else the local address
	 */
	public String getServerName()
	{
		String host = getHeader( HOST );

		if( host == null )
		{
			return localAddr;
		}

		// The port colon must come after the last ']', so IPv6 literals keep their colons:
		// "[::1]:8080" gives "[::1]", "[::1]" stays whole, and "example:80" gives "example".
		int colon = host.lastIndexOf( ':' );
		return ( colon > host.lastIndexOf( ']' ) ) ? host.substring( 0, colon ) : host;
	}

	/**
	 * @return the port of the Host header, else the local port
	 */
	public int getServerPort()
	{
		String host = getHeader( HOST );
		int colon = ( host == null ) ? -1 : host.lastIndexOf( ':' );

		// A missing Host header, or an empty or non-numeric port as in "host:" or "host:x", falls
		// back to the local port.
		if( host != null && colon > host.lastIndexOf( ']' ) )
		{
			try
			{
				return Integer.parseInt( host.substring( colon + 1 ) );
			}
			catch( NumberFormatException exception )
			{
			}
		}

		return localPort;
	}

	public String getRemoteAddr()
	{
		return remoteAddr;
	}

	/**
	 * @return the address of the client: host names are not looked up
	 */
	public String getRemoteHost()
	{
		return remoteAddr;
	}

	/**
	 * @return the locale of the first language the client accepts, else the default locale
	 */
	public Locale getLocale()
	{
		// getLocales never returns an empty enumeration, so nextElement cannot fail here.
		return (Locale)getLocales().nextElement();
	}

	public Enumeration getLocales()
	{
		Vector locales = new Vector();
		String accept = getHeader( ACCEPT_LANGUAGE );
		// Each comma-separated language loses its ";q=" part and is kept in header order, so
		// quality values do not reorder it: "en-US;q=0.8, fr, *" gives en_US, then fr. The
		// wildcard and empty entries are dropped.
		StringTokenizer tokens = new StringTokenizer( ( accept == null ) ? "" : accept, "," );

		while( tokens.hasMoreTokens() )
		{
			String language = tokens.nextToken();
			int semicolon = language.indexOf( ';' );
			language = ( ( semicolon == -1 ) ? language : language.substring( 0, semicolon ) ).trim();

			if( language.length() > 0 && !language.equals( "*" ) )
			{
				int dash = language.indexOf( '-' );
				// Only the first dash splits the language from the country; everything after it
				// becomes the country.
				locales.addElement( ( dash == -1 ) ? new Locale( language ) : new Locale( language.substring( 0, dash ), language.substring( dash + 1 ) ) );
			}
		}

		if( locales.isEmpty() )
		{
			locales.addElement( Locale.getDefault() );
		}

		return locales.elements();
	}

	public boolean isSecure()
	{
		return HTTPS_PROTOCOL.equals( scheme );
	}

	public RequestDispatcher getRequestDispatcher( String path )
	{
		return null;
	}

	/**
	 * @deprecated
	 */
	public String getRealPath( String path )
	{
		return ( context == null ) ? null : context.getRealPath( path );
	}

	//
	// HttpServletRequest
	//----------------------------------------------------------------------------------------

	public String getAuthType()
	{
		return null;
	}

	public Cookie[] getCookies()
	{
		String header = getHeader( COOKIE );
		// Returns null when there is no Cookie header, otherwise the parsed array, which can be
		// empty.
		return ( header == null ) ? null : Cookies.parse( header );
	}

	/**
	 * @return the date of the header, or -1 when absent
	 * @throws IllegalArgumentException if it is not a date
	 */
	public long getDateHeader( String name )
	{
		String value = getHeader( name );
		return ( value == null ) ? -1 : HTTPUtil.parseDate( value );
	}

	public String getHeader( String name )
	{
		return headers.getHeader( name );
	}

	public Enumeration getHeaders( String name )
	{
		return headers.getHeaders( name );
	}

	public Enumeration getHeaderNames()
	{
		return headers.getHeaderNames();
	}

	public int getIntHeader( String name )
	{
		String value = getHeader( name );
		// Whitespace is trimmed and a missing header gives -1, but a non-numeric value throws
		// NumberFormatException.
		return ( value == null ) ? -1 : Integer.parseInt( value.trim() );
	}

	public String getMethod()
	{
		return method;
	}

	public String getPathInfo()
	{
		return pathInfo;
	}

	public String getPathTranslated()
	{
		// Returns null when there is no path info or no context.
		return ( pathInfo == null ) ? null : getRealPath( pathInfo );
	}

	public String getContextPath()
	{
		return contextPath;
	}

	public String getQueryString()
	{
		return queryString;
	}

	public String getRemoteUser()
	{
		return null;
	}

	public boolean isUserInRole( String role )
	{
		return false;
	}

	public Principal getUserPrincipal()
	{
		return null;
	}

	public String getRequestedSessionId()
	{
		return null;
	}

	public String getRequestURI()
	{
		return requestURI;
	}

	public StringBuffer getRequestURL()
	{
		// Rebuilt on each call from getScheme, getServerName, getServerPort and getRequestURI,
		// without the query string.
		return HttpUtils.getRequestURL( this );
	}

	public String getServletPath()
	{
		return servletPath;
	}

	public HttpSession getSession( boolean create )
	{
		return null;
	}

	public HttpSession getSession()
	{
		return null;
	}

	public boolean isRequestedSessionIdValid()
	{
		return false;
	}

	public boolean isRequestedSessionIdFromCookie()
	{
		return false;
	}

	public boolean isRequestedSessionIdFromURL()
	{
		return false;
	}

	/**
	 * @deprecated
	 */
	public boolean isRequestedSessionIdFromUrl()
	{
		return false;
	}
}
