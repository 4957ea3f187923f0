/*
 * Sends one outbound HTTP request and reads its response, handling proxy choice, HTTPS tunnelling
 * through a proxy, cookies, Basic or Digest authentication retries, redirects and reuse of socket
 * connections. send() drives the work: it consults NetLog for a recorded failure to the endpoint,
 * picks a proxy, adds cookie and pre-authentication headers, then loops through obtainChannel,
 * writeRequest, readResponseHeaders, readCookies, checkForRedirects and postAuthenticate until a
 * response needs no further round. Connections come from a static pool shared by every message and
 * are tracked in a static in-use list until releaseChannel pools or closes them. A static realm
 * cache maps host and URI prefix to a realm name so later requests can look up credentials through
 * Login. Retries are bounded by maxTries against the failures count, by the authentication try
 * limit and by the optional maxRedirects context property.
 */
package electric.http;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.http.authentication.ClientAuthenticationException;
import electric.http.authentication.IAuthSession;
import electric.http.authentication.basic.BasicAuthSession;
import electric.http.authentication.digest.DigestAuthSession;
import electric.http.cookies.ClientCookie;
import electric.http.cookies.ClientCookies;
import electric.http.cookies.CookieHolder;
import electric.net.channel.ChannelPool;
import electric.net.channel.ChannelsInUse;
import electric.net.channel.IChannel;
import electric.net.channel.IChannelPool;
import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketFactories;
import electric.security.Login;
import electric.security.credentials.PasswordCredentials;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.AuthHeaderData;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.list.LinkedList;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.string.Base64;
import electric.util.string.Strings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class represents an outbound HTTP request and the resulting response.
 */
public final class HTTPMessage implements IHTTPConstants, IGLUELoggingConstants, IGLUEContextConstants
{
	/**
	 * Maps a host XURL to a Hashtable of request URI to realm name; filled by addRealmName and
	 * searched by URI prefix in realmForURI, shared by all messages.
	 */
	private static final Hashtable realmCache = new Hashtable();
	/**
	 * Keyed by the host XURL, or by the proxy XURL for plain HTTP through a proxy; replacing it
	 * with setChannelPool affects every later message.
	 */
	private static IChannelPool channelPool = new ChannelPool();
	/**
	 * Channels handed out by getChannel or getHTTPSProxyChannel and not yet pooled or closed.
	 */
	private static final ChannelsInUse channelsInUse = new ChannelsInUse();
    /**
     * postAuthenticate throws once triedAuthentication reaches this, so a message answers at most
     * four 401 challenges and the fifth 401 fails.
     */
    private static final int authTryLimit = 4;
    /**
     * Used only when the context has no followRedirects property, read once in the constructor.
     */
    private static boolean defaultFollowRedirects = true;
    
    private boolean followRedirects = defaultFollowRedirects;   
	/**
	 * -1 means no limit; redirectCount grows only while a limit is set.
	 */
	private int maxRedirects = -1;  
	private int redirectCount = 0; 
	private OutboundHTTPRequest request;
	private InboundHTTPResponse response;
	private XURL endpoint;
	private XURL host;
	private int maxTries;
	private Context context;
	private XURL proxy;
	private int triedAuthentication;
	/**
	 * Incremented by clearChannel; send retries only while this stays below maxTries.
	 */
	private int failures;
	private SocketChannel socketChannel;
	private NetEvent previousEvent;
	private boolean smartConnections;
	private IAuthSession authSession;
	/**
	 * Null keeps the channel's own timeout; otherwise previousTimeout keeps the channel's value so
	 * releaseChannel can restore it before pooling.
	 */
	private Integer socketReadTimeout;
	private int previousTimeout;
	private long totalBytesWritten;
	private long initialBytesRead;
	private boolean reverseProxy = false;
	
	/**
	 * Constructor.  Creates an HTTPMessage associated with an OutboundHTTPRequest and a tries limit.
	 * 
	 * @param request the HTTP request object
	 * @param endpoint the destination URL
	 * @param maxTries the number of tries before giving up
	 * @param context the context associated with the call
	 */

	public HTTPMessage(OutboundHTTPRequest request, XURL endpoint, int maxTries, Context context)
	{
		this.request = request;
		this.endpoint = endpoint;
		this.maxTries = maxTries;
		this.context = context;
		// Read once per message, so changing the property affects only messages built afterwards.
		maxRedirects = context.getIntProperty( "maxRedirects", -1 );
		try
		{
			// host is the TCP form of the endpoint used for connecting and as a pool key; if
			// conversion fails the endpoint itself is used.
			host = HTTPUtil.getTCPXURL(endpoint);
		}
		catch (Exception e)
		{
			host = endpoint;
		}
		
		// A missing or unparsable value turns smart connections off.
		String value = (String)Context.getProperty( context, "smartConnections");
		smartConnections = Strings.getBoolean( value, false );
		socketReadTimeout = (Integer)context.getProperty("clientSocketReadTimeout");
		value = (String)Context.getProperty(context, "followRedirects");
		followRedirects = Strings.getBoolean(value, defaultFollowRedirects);
	}
	
	public XURL getHost()
	{
		return host;
	}
	
	
	/**
	 * Set the channel used by this message.
	 * @param channel  the socket channel
	 */

	public void setChannel( IChannel channel )
	{
		socketChannel = (SocketChannel)channel;
	}
	
	
	/**
	 * Sends the request to the destination URL to which this message was created. Returns the 
	 * response to the request.
	 * 
	 * @return the response from the server
	 */

	public InboundHTTPResponse send() throws IOException, SecurityException
	{
		// A NetEvent recorded by an earlier logAndRethrow for this endpoint, or null.
		previousEvent = NetLog.getEvent( endpoint );
			
		// With smart connections, a recorded failure that is not yet due for retry is rethrown
		// without touching the network.
		if (smartConnections && previousEvent != null)
		{
			if(!previousEvent.retry())
				previousEvent.rethrow();
		}
				
		proxy = getProxy(context);
		if ( proxy != null )
		{
			Log.log( ILoggingConstants.DEBUG_EVENT, "proxy host " + proxy.getHost() );
			Log.log( ILoggingConstants.DEBUG_EVENT, "proxy port " + proxy.getPort() );
			Log.log( ILoggingConstants.DEBUG_EVENT, "proxy host Address " + proxy.getHostAddress());
			
			// An unresolvable proxy host falls back to a direct connection rather than failing the
			// request.
			if (proxy.getHostAddress() != null){
				if (! shouldProxyBeUsed(host.getHostAddress(), context))
				{
					proxy = null;
				}
			}else{
				Log.logWarning("Unable to resolve proxy server for proxy host " + proxy.getHost() + ". Direct connection will be attepmted");
				proxy = null;
			}
		}
		// Cookies and authentication headers are added once before the loop, so every retry and
		// redirect reuses them.
		writeCookies();
		preAuthenticate();
		while (true)
		{
			try
			{
				if ( Log.isLogging(HTTP_EVENT) )
				{
					Log.log( HTTP_EVENT, "outbound request to " + host + '\n' + request + '\n' );
				}
				// The channel may already be set through setChannel or still be open from a
				// kept-alive earlier round.
				if (socketChannel == null)
					obtainChannel();
				writeRequest();
				readResponseHeaders();
				readCookies(request.getRequestURI());			
				// user will take care of the following conditions
				if (context.getBooleanProperty("reverseProxy", false))
				{
					return response;					
				}
				
				// A redirect changes endpoint, host and request path; clearChannel then counts a
				// failure, so redirects also consume maxTries.
				boolean redirect = checkForRedirects();					
				if (redirect)
				{
					clearChannel();
					if (failures < maxTries && request.canResendSource())
						continue;
					logAndRethrow( new IOException("Attempted to redirect to " + endpoint + " and could not resend.") );
				}
				
				// False means the status was not 401, so this response is final and any recorded
				// failures for the endpoint are dropped.
				if ( postAuthenticate() == false )
				{
					if ( previousEvent != null )
						NetLog.removeEvents( endpoint );
					
					return response;
				}	
				// After a 401 the request is resent; a connection the server will not keep open is
				// closed so the next round obtains a new one.
				if (!response.isKeepAlive())
					clearChannel();
			}
			catch (ConnectException exception)
			{
				logAndRethrow( exception );
			}
			catch (InterruptedIOException exception)
			{
				logAndRethrow( exception );
			}
			catch (NoRouteToHostException exception)
			{
				logAndRethrow( exception );
			}
			catch (UnknownHostException exception)
			{
				logAndRethrow( exception );
			}
			catch ( IOException exception )
			{
				clearChannel();
				if (failures < maxTries && request.canResendSource())
					continue;
				logAndRethrow( exception );
			}
			finally
			{
				// Releases the channel only when no response has been read and the message is not
				// acting as a reverse proxy.
				if (socketChannel != null && response == null && !isReverseProxy())
					releaseChannel();
			}
		}
	}

		
	/**
	 * This method will check if the current proxy should be used for the request for the specified host.
	 * The non proxy hosts string can have multiple hosts, separated by the "nonProxyHostsSeperator"
	 * system property (default "|"). Each host can contain the wildcards * and ?.
	 * @param requestAddress  Current request host.
	 * @param context  the client context
	 * @return  boolean indicating if the proxy should be used for the current request.
	 */
	private boolean shouldProxyBeUsed(InetAddress requestAddress,Context context){
		// Each listed host is resolved; if any of its addresses equals the request address the
		// proxy is skipped and the loop stops.
		boolean useproxy=true;
		String nonProxyHosts = Context.application().getStringProperty("httpNonProxyHosts");
		Log.log(ILoggingConstants.DEBUG_EVENT, "Non Proxy Hosts List " + nonProxyHosts);
		// With no list, or no resolved request address, the proxy is always used.
		if(nonProxyHosts != null && requestAddress != null && requestAddress.getHostAddress() != null){
			// StringTokenizer treats every character of the separator property as a delimiter, not
			// the whole string.
			String HOST_SEPERATOR = System.getProperty("nonProxyHostsSeperator","|");
			Log.log(ILoggingConstants.DEBUG_EVENT,"Non Proxy Hosts seperator " + HOST_SEPERATOR);
			StringTokenizer hostTokenizer = new  StringTokenizer(nonProxyHosts,HOST_SEPERATOR);
			while(useproxy && hostTokenizer.hasMoreTokens()){
				String nonProxyHost = hostTokenizer.nextToken();
				try{
					InetAddress[] hostAddresses = InetAddress.getAllByName(nonProxyHost);
					for(int i =0 ; i < hostAddresses.length ; i++){
						InetAddress hostAddress = hostAddresses[i];
						if(requestAddress.equals(hostAddress)){
							useproxy = false;
							break;
						}
					}
				}catch (UnknownHostException e){
					Log.log(ILoggingConstants.DEBUG_EVENT,"Unable to resolve host " + nonProxyHost );
					// A token that cannot be resolved is treated as a wildcard pattern and matched
					// against the IP text, host name and canonical name; any match skips the
					// proxy.
					useproxy = shouldProxyBeUsed(requestAddress.getHostAddress(),nonProxyHost)
					&&
					shouldProxyBeUsed(requestAddress.getHostName(),nonProxyHost)
					&&
					shouldProxyBeUsed(requestAddress.getCanonicalHostName(),nonProxyHost);					
				}
			}
		}
		return useproxy;
	}
	
	/**
	 * The whole host string must match, ignoring case; returns true when it does not match.
	 */
	private boolean shouldProxyBeUsed(String hostAddress,String nonProxyHost){
		boolean useproxy=true;
		String hostRegEx = convertWildcardToRegEx(nonProxyHost);
		Pattern pattern = Pattern.compile(hostRegEx,Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(hostAddress);
		useproxy = !matcher.matches();
		Log.log(ILoggingConstants.DEBUG_EVENT,"Proxy Check " + hostAddress + " : " + nonProxyHost + " Match : " + !useproxy );			
		return useproxy;	
	}

	/**
	 * Anchors the pattern and escapes regex characters; for example "10.0.?.*" becomes
	 * "^10\.0\..\..*$".
	 */
	private String convertWildcardToRegEx(String wildcardExp){
		StringBuffer regex = new StringBuffer(wildcardExp.length());
		regex.append('^');
		for(int i = 0, is = wildcardExp.length(); i < is; i++){
			char c = wildcardExp.charAt(i);
			switch (c){
				case '*':
					regex.append(".*");
					break;
				case '?':
					regex.append(".");
					break;
				// escape special regexp-characters
				case '(': case ')': case '[': case ']': case '$':
				case '^': case '.': case '{': case '}': case '|':
				case '\\':
					regex.append("\\");
					regex.append(c);					
					break;
				default:
					regex.append(c);
					break;
			}	
		}
		regex.append('$');
		return(regex.toString());
	}

	/**
	 * Get the proxy to be used.  This first checks for proxy
	 * settings in the request context, then checks if there are
	 * any settings in the application context.
	 * 
	 * @param context the client context
	 * @return the proxy to be used
	 */
	
	public static XURL getProxy( Context context )
	{
		// The request context wins over the application context; when a host is set without a
		// port, 8000 is used.
		int proxyPort =  -1;
		String proxyProtocol = "tcp"; 

		
		String proxyHost = context.getStringProperty( "httpProxyHost" );
		if ( proxyHost != null )
		{

			proxyPort = context.getIntProperty( "httpProxyPort", 8000 );
		}
		else
		{
			proxyHost = Context.application().getStringProperty( "httpProxyHost" );
			if ( proxyHost != null )
			{
				proxyPort = Context.application().getIntProperty( "httpProxyPort", 8000 );
			}
		}
		
		if ( proxyHost != null )
		{
			return  new XURL( proxyProtocol, proxyHost, proxyPort, null, null );
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Closes the channel, counting a failure, then bumps a matching earlier event or records a new
	 * one so smart connections can fail fast next time.
	 */
	private void logAndRethrow( IOException exception ) throws IOException
	{
		clearChannel();
		if (previousEvent != null && previousEvent.matches( endpoint, exception ))
			previousEvent.reoccurred();
		else
			NetLog.addEvent( new NetEvent( endpoint, exception ) );
		throw exception;
	}
	
	
	
	private void writeRequest() throws IOException
	{
		// Bytes are measured as a difference because a pooled channel's counter already includes
		// earlier traffic.
		long start = socketChannel.getBytesWritten();
		
		request.setChannel( socketChannel );
		// Resetting the flushed flag makes each retry or redirect write the header again on the
		// new channel.
		request.setFlushedHeader(false);
		request.flushHeader();
		request.writeSource();
		request.flush();
		
		long stop = socketChannel.getBytesWritten();
		totalBytesWritten = stop - start;
	}
	
	
	
	private void readResponseHeaders() throws IOException 
	{
		// Baseline for getBytesRead, which subtracts it from the channel's running count.
		initialBytesRead = socketChannel.getBytesRead();
		response = new InboundHTTPResponse( this );
		
		response.readHeaders();
		// The connection stays open only if both request and response allow it; releaseChannel
		// relies on this flag to decide pooling.
		socketChannel.setKeepAlive( request.isKeepAlive() && response.isKeepAlive() );
	}
	
	
	public long getBytesWritten()
	{
		return totalBytesWritten;
	}
	
	
	/**
	 * Needs a current channel; after releaseChannel closes one, socketChannel is null.
	 */
	public long getBytesRead()
	{
		return socketChannel.getBytesRead() - initialBytesRead;
	}
	
	
	private void writeCookies()
	{
		CookieHolder[] holders = ClientCookies.getCookieHolders( context );
		if (holders == null)
			return;
		
		for ( int i=0; i< holders.length; i++ )
		{
			ClientCookie cookie = holders[i].getCookie();
			String cookiePath = cookie.getPath();
			// A cookie is sent when it has no path or its path is a prefix of the request URI, and
			// it has not expired.
			if ( (cookiePath == null || request.getRequestURI().startsWith( cookiePath )) && !holders[i].expired())
				request.addCookie( cookie );
		}
	}
	
	
	private void readCookies( String requestURI )
	{
		// Cookies are stored in the context, so later messages sharing it send them through
		// writeCookies.
		ClientCookie[] cookies = response.getCookies( requestURI );
		if (cookies == null)
			return;
		
		for ( int i=0; i<cookies.length; i++ )
			ClientCookies.addCookie( context, cookies[i] );
	}
	
	
	/**
	 * @return the pool of channels
	 */

	public static IChannelPool getChannelPool()
	{
		return channelPool;
	}

	
	/**
	 * Set the current channel pool
	 * @param pool  the channel pool to use
	 */
	
	public static void setChannelPool( IChannelPool pool )
	{
		channelPool = pool;
	}
	
	
	/**
	 * @return a list of all currently used channels
	 */

	public static LinkedList getChannels()
	{
		return channelsInUse.getChannels();
	}	
	
	
	/**
	 * Set max number of connections to cache.
	 * 
	 * @param max  the max size of the cache
	 */

	public static void setMaxCacheSize( int max )
	{
		channelPool.setMaxCacheSize( max );
	}
	
	
	private static SocketChannel getChannel( XURL remote, XURL local, Context context ) throws IOException
	{
		// A pooled channel starts with keep-alive off until readResponseHeaders decides again.
		SocketChannel channel = (SocketChannel)channelPool.get( remote );
		if (channel != null)
		{
			channel.setKeepAlive( false );
			return channel;
		}
		else
		{
			Socket socket = null;
			if (local == null)
				socket = SocketFactories.createSocket( remote, context );
			else
				socket = SocketFactories.createSocket( remote, local, context );
			// A new socket is bound to the local address when one is configured and is registered
			// as in use.
			socket.setTcpNoDelay( true );
			channel = new SocketChannel( socket, remote.getProtocol(), context );
			channelsInUse.add( channel );
			return channel;
		}
	}
	
	
	/**
	 * Close out this HTTP message.  This frees up resources or returns the TCP socket into the cache.
	 */

	public void releaseChannel() throws IOException
	{
		if (socketChannel == null)
			return;
		else if (socketChannel.getKeepAlive() && response.getStatus() != 401)
		{
			if (socketReadTimeout != null)
				socketChannel.setTimeout( previousTimeout );
			socketChannel.setKeptAlive( true );
			socketChannel.setState( 2 );
			channelsInUse.remove( socketChannel );

			// Direct and HTTPS-through-proxy channels are pooled under the host, plain HTTP
			// through a proxy under the proxy, matching the keys used when channels are fetched.
			if (proxy == null || !host.getProtocol().equalsIgnoreCase("tcp"))
				channelPool.put( host, socketChannel );
			else
				channelPool.put( proxy, socketChannel );
		}
		else
		{
			channelsInUse.remove( socketChannel );
			socketChannel.close();
			socketChannel = null;	
		}
	}
	
	
	public SocketChannel getChannel()
	{
		return socketChannel;
	}
	
	private void obtainChannel() throws IOException
	{		
		// Direct connection, plain HTTP forwarded by the proxy, or an HTTPS tunnel opened with
		// CONNECT.
		if (proxy == null)
		{
			socketChannel = getChannel( host, getLocalXURL(), context );
			// In reverse-proxy mode the connection is kept open regardless of the response.
			if (isReverseProxy())
			{
				socketChannel.setKeepAlive(true);
			}
		}
		else if (host.getProtocol().equalsIgnoreCase("tcp"))
			socketChannel = getHTTPProxyChannel();
		else
			socketChannel = getHTTPSProxyChannel();

			
		// The channel's timeout is saved before overriding so a pooled channel keeps its original
		// value.
		if (socketReadTimeout != null)
		{
			previousTimeout = socketChannel.getTimeout();
			socketChannel.setTimeout( socketReadTimeout );
		}
		socketChannel.setState( 0 );			
	}
		

	
	private SocketChannel getHTTPProxyChannel() throws IOException
	{
		if ( Log.isLogging( HTTP_EVENT ) )
			Log.log( HTTP_EVENT, "route HTTP request via proxy at " + proxy );		
		String uri = request.getRequestURI();
		if ( !XURL.hasProtocol( uri ))
		{
			request.setRequestURI( "http://" + host.getHost() + ":" + host.getPort() + uri );
		}
		return getChannel( proxy, getLocalXURL(), context );
	}
	
	private XURL getLocalXURL() throws MalformedURLException
	{
	
		XURL local = null;
		Object obj = context.getProperty("localAddress");
		
		if(obj instanceof String)
		{
			String addr = (String)obj;
			if(XURL.hasProtocol(addr))
			{
				local = new XURL(addr);
			}
			else
			{
				local = new XURL("tcp://" + addr);
			}
		}
		else
		{
			if(obj instanceof XURL)
				local = (XURL) obj; 
		}	
		return local;
		
	}
	

	private SocketChannel getHTTPSProxyChannel() throws IOException
	{
		if ( Log.isLogging( HTTP_EVENT ) )
			Log.log( HTTP_EVENT, "route HTTPS request via proxy at " + proxy );	

		// Tunnelled channels are pooled under the target host, so a reused one skips the CONNECT
		// exchange.
		SocketChannel channel = (SocketChannel)channelPool.get( host );
		if (channel != null)
		{
			channel.setKeepAlive( false );
			return channel;
		}
		else
		{
			Socket socket = SocketFactories.createSocket( proxy );
			socket.setTcpNoDelay( true );
			SocketChannel tunnel = new SocketChannel( socket, "http", context );
			OutboundHTTPRequest connectRequest = new OutboundHTTPRequest();
			
			connectRequest.setMethod( "CONNECT" );
			connectRequest.setVersion( "HTTP/1.1" );
			// CONNECT names the target as host:port; the proxy answers before any TLS starts.
			connectRequest.setRequestURI( host.getHost() + ":" + host.getPort() );
			connectRequest.setHeader( "Host", host.getHost() );
			// Proxy credentials, when configured, are sent up front as Basic rather than waiting
			// for a 407.
			PasswordCredentials credentials = getProxyCredentials( context );
			if ( credentials != null )
			{
				String base64 = Base64.toBase64( (credentials.user + ":" + credentials.password).getBytes() );
				connectRequest.addHeader( "Proxy-Authorization", "Basic " + base64 );
			}
			
			connectRequest.setChannel( tunnel );
			InboundHTTPResponse response = new InboundHTTPResponse( connectRequest );
			try
			{
				connectRequest.flush();
				response.readHeaders();
			}
			catch ( IOException exception )
			{
				tunnel.close();
				throw exception;
			}
			// 407 and every status other than 200 close the raw socket and fail; 200 means the
			// tunnel is open.
			int status = response.getStatus();
			if ( status == 407 )
			{
				tunnel.close();
				throw new IOException( "failed proxy authentication" );
			}
			else if ( status != 200 )
			{
				tunnel.close();
				throw new IOException( "could not create HTTPS tunnel, HTTP status code " + status );
			}
			tunnel.reset();
			// The TLS socket wraps the same raw socket; only this wrapped channel is tracked as in
			// use.
			Socket sslSocket = SocketFactories.createSocket( socket, host );
			channel = new SocketChannel( sslSocket, host.getProtocol(), context );
			channelsInUse.add( channel );
			return channel;
		}
		
	}

	
	private void clearChannel()
	{
		// A failure is counted when there is no channel or the channel was freshly opened, so
		// losing a reused pooled connection does not use up a try.
		if (socketChannel == null)
			failures++;
		else
		{
			if (!socketChannel.getKeptAlive())
				failures++;
			try
			{
				socketChannel.close();
			}
			catch ( Exception e )
			{}
			
			channelsInUse.remove( socketChannel );
			socketChannel = null;
		}
	}
	
	
	/**
	 * Create a new authentication session based on the specified authentication method.
	 * @param authMethod the authentication method, either Basic or Digest
	 * @return a new auth session
	 */
	
	public static IAuthSession createAuthSession( String authMethod )
	{
		// Names are trimmed and compared ignoring case; any other method yields null.
		authMethod = authMethod.trim();
		if ( "Basic".equalsIgnoreCase( authMethod ))
		{
			return new BasicAuthSession();
		}
		else if ( "Digest".equalsIgnoreCase( authMethod ))
		{
			return new DigestAuthSession();
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Create an auth session based on a www Authentication header.
	 * @param wwwAuthHeader the www-authentication header
	 * @return the auth session
	 */
		
	public static IAuthSession createAuthSessionFromHeader( String wwwAuthHeader )
	{
		// The method is the first token before a space or '='; for "Digest realm=x" it is
		// "Digest". An empty header throws NoSuchElementException.
		StringTokenizer tokenizer = new StringTokenizer( wwwAuthHeader, " =" );
		String method = tokenizer.nextToken();
		method = method.trim();
		return createAuthSession( method );
	}
	
	public void proxyAuthenticate( PasswordCredentials credentials )
	{
		// Basic value is Base64 of "user:password" using the platform default charset.
		String base64 = Base64.toBase64( (credentials.user + ":" + credentials.password).getBytes() );
		request.addHeader( "Proxy-Authorization", "Basic " + base64 );
	}
	
	
	private void preAuthenticate()
	{
		// Proxy credentials are added only when a proxy is in use after the non-proxy check.
		if (proxy != null)
		{
			PasswordCredentials proxyCredentials = getProxyCredentials( context );
			if (proxyCredentials != null)
				proxyAuthenticate( proxyCredentials );
		}		

		String requestedAuthMethod = context.getStringProperty( "authMethod" );
		authSession = (IAuthSession)context.getProperty( "authSessionState" );
		
		// Messages sharing a context share one session; the lock and second lookup ensure only one
		// is created and stored.
		if ( (requestedAuthMethod != null) || (authSession != null) )
		{
			synchronized( context )
			{
				authSession = (IAuthSession)context.getProperty("authSessionState");
				if ( authSession == null )
				{
					// The authMethod property is parsed like a challenge header, so its first
					// token picks Basic or Digest.
					authSession = createAuthSessionFromHeader( requestedAuthMethod );
					context.setProperty( "authSessionState", authSession );
					PasswordCredentials credentials = findCredentials();
					authSession.setCredentials( credentials );
				}
			}
			authSession.preAuthenticate( host, request );
		}
		
		if (authSession != null)
			authSession.preAuthenticate( host, request );
	}
					

	
	private boolean postAuthenticate() throws SecurityException
	{
		// A 407 is never retried here and surfaces as a SecurityException.
		int status = response.getStatus();
		if (status == 407)
			throw new SecurityException("proxy authorization refused");
		// Any non-401 status resets the counter and reports the response as final.
		if (status != 401)
		{
			triedAuthentication = 0;
			return false;
		}
		else if ( triedAuthentication >= authTryLimit )
			throw new SecurityException( "authorization refused" );
		triedAuthentication++;
		
		// enumerate over the realm descriptions
		boolean retryAgain = false;
		Enumeration headers = response.getHeaders( "WWW-Authenticate" );
		// Each challenge header is offered to the session; the request is retried normally if any
		// of them could be answered.
		if ( headers.hasMoreElements() )
		{
			while ( headers.hasMoreElements() )
				retryAgain |= authenticateRealm( (String)headers.nextElement() );
		}
		
		// When no challenge could be answered the counter is pinned at the limit: this round still
		// resends once, and a further 401 throws.
		if ( !retryAgain )
			triedAuthentication = authTryLimit;
		return true;
	}

	private boolean authenticateRealm( String header ) throws SecurityException
	{
		synchronized( context )
		{
			// The session is read from the context under lock so concurrent messages do not create
			// competing sessions.
			authSession = (IAuthSession)context.getProperty( "authSessionState" );
			if ( authSession == null )
			{
				// the user did not set the auth method. create an auth session from the header
				authSession = createAuthSessionFromHeader( header );
				if ( authSession == null )
				{
					return false;
				}
				context.setProperty( "authSessionState", authSession );
			}
		}		
		
		AuthHeaderData authData = authSession.parseAuthHeader( header );
		// Records the realm for this host and full request URI so later requests under that URI
		// can find credentials through Login.
		addRealmName( host, request.getRequestURI(), authData.realmName );
		// Credentials come from the context's authUser first, otherwise from Login for the cached
		// realm.
		if ( authSession.getCredentials() == null )
		{
			PasswordCredentials credentials = findCredentials();
			if ( credentials != null )
			{
				authSession.setCredentials( credentials );
			}
		}
		try
		{
			return authSession.authenticateRealm( host, request, authData );
		}
		catch ( SecurityException exception )
		{
			// Wrapped with the response so callers can inspect the refused reply.
			throw new ClientAuthenticationException( exception.getMessage(), response );
		}
	}
	
	
	private String realmForURI( XURL host, String requestURI )
	{
		// Returns the first stored URI that prefixes the request URI; with several matching
		// prefixes the choice follows Hashtable order, which is not defined.
		Hashtable uriToRealm = (Hashtable)realmCache.get( host );
		if ( uriToRealm == null )
			return null;
		Enumeration uriEnum = uriToRealm.keys();
		while ( uriEnum.hasMoreElements() )
		{
			String uri = (String)uriEnum.nextElement();
			if ( requestURI.startsWith( uri ) )
				return (String)uriToRealm.get( uri );
		}
		return null;
	}
	
	
	private PasswordCredentials findCredentials()
	{
		// Context credentials take priority; the realm lookup is used only when authUser is unset.
		PasswordCredentials credentials = getCredentials( context );
		if ( credentials == null )
		{
			String realmName = realmForURI( host, request.getRequestURI() );
			if ( realmName != null )
				credentials = Login.getCredentials( realmName );
		}
		return credentials;
	}
	
	
	/**
	 * Synchronized on the class so two messages cannot create separate inner tables for the same
	 * host.
	 */
	public static synchronized void addRealmName( XURL host, String requestURI, String realmName )
	{
		Hashtable uriToRealm = (Hashtable)realmCache.get( host );
		if ( uriToRealm == null )
			realmCache.put( host, uriToRealm = new Hashtable() );
		uriToRealm.put( requestURI, realmName );
	}

	
	/**
	 * Get the username/password pair  that should be sent in a standard <code>Authorization</code>
	 * header associated with a context.
	 * 
	 * @param context  the context to retrieve the password credentails from
	 * @return the password credentials associated with the context
	 */

	public static PasswordCredentials getCredentials( Context context )
	{
		// A user without authPassword yields credentials with a null password.
		String user = context.getStringProperty( "authUser" );
		if ( user != null )
		{
			String password = context.getStringProperty( "authPassword" );
			return new PasswordCredentials( user, password );
		}
		return null;
	}
	
	/**
	 * This method gets the username and password that should be used in a standard<code>ProxyAuthorization</code>
	 * header from the context or the application level properties
	 * @param context
	 * @return PasswordCredentials
	 */
	public static PasswordCredentials getProxyCredentials( Context context )
	{
		// The request context is checked first, then the application context, as in getProxy.
		String proxyUser = context.getStringProperty( "httpProxyUser" );
		if ( proxyUser != null )
		{
			String proxyPassword = context.getStringProperty( "httpProxyPassword" );
			return new PasswordCredentials( proxyUser, proxyPassword );
		}
		proxyUser = Context.application().getStringProperty("httpProxyUser");
		if(proxyUser != null)
		{
			String proxyPassword = Context.application().getStringProperty("httpProxyPassword");
			return new PasswordCredentials(proxyUser,proxyPassword);
		}
		return null;
	}

	private boolean checkForRedirects() throws IOException
	{
		
		// Once the limit is reached, a redirect status is returned to the caller as an ordinary
		// response.
		if ( maxRedirects != -1 )
		{
			if ( redirectCount >= maxRedirects )
			{
				return false;
			}
		}
		// Only 301 and 302 are followed; other 3xx codes are returned as they are.
		if (( response.getStatus() == 302 )||(response.getStatus() == 301))
		{
			if(! followRedirects)
			{
				return false;
			}
			String location = response.getHeader("Location");
			if ( Log.isLogging( HTTP_EVENT ) )
				Log.log( HTTP_EVENT, "Redirecting" + " from " + endpoint + " to " + location );
		 // releaseChannel may pool the channel and leave the field set, or close it and set it to
		 // null.
		 if (socketChannel != null)
				releaseChannel();
			// clearChannel counts a failure for the cleared channel; a kept-alive one is none
			if (socketChannel != null && socketChannel.getKeptAlive())
				failures--;
			socketChannel = null;
			//reset endpoint
			endpoint = new XURL(location);
			//reset host
			XURL newHost = HTTPUtil.getTCPXURL(endpoint);
			host = newHost;
			request.setPath(endpoint);
			
			if ( maxRedirects != -1 )
			{
				redirectCount++;
			}
			return true;
		}
		return false;
	}

	
	public static boolean isDefaultFollowRedirects() 
	{
		return defaultFollowRedirects;
	}

	public static void setDefaultFollowRedirects(boolean followRedirects) 
	{
		// Affects only messages constructed afterwards, since the constructor copies the default.
		HTTPMessage.defaultFollowRedirects = followRedirects;
	}

	public boolean isReverseProxy()
	{
		return reverseProxy;
	}

	public void setReverseProxy(boolean rp)
	{
		reverseProxy = rp;
	}
}
