package electric.webserver;

import electric.glue.IGLUELoggingConstants;
import electric.net.channel.IChannel;
import electric.net.channel.IChannelSink;
import electric.net.channel.IChannelStates;
import electric.net.socket.RIPSocketServer;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketServer;
import electric.servlet.HTTPContext;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;
import electric.servlet.ServletEngine;
import electric.servlet.util.HTTPServletUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.util.context.IContextHolder;
import electric.util.encoding.StringEncodings;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.util.thread.IThreadPool;
import electric.util.thread.ThreadPool;
import electric.webserver.messages.IMessageFactory;
import electric.webserver.messages.MessageFactories;
import electric.webserver.messages.tcp.TCPMessageFactory;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.ServletException;

/**
 * a simple (tcp/ip), multithreaded webserver that receives HTTP requests.
 * <p>
 * <b>the implementation is multi-threaded</b>
 * <p>
 * an example usage:
 * <blockquote><pre>
 * 	webServer = new WebServer( "http://localhost:8001" );
 * </pre></blockquote>
 * @see SocketServer
 * @see RIPSocketServer
 */
public final class WebServer implements IContextHolder, IWebServerConstants, IChannelSink, IHTTPConstants, IGLUELoggingConstants, IChannelStates
{
	private static int defaultTimeout = 15000;
	
	private ServletEngine servletEngine = new ServletEngine( this );
	private SocketServer socketServer;
	private XURL xurl;
	private int timeout;
	private IMessageFactory messageFactory;
	private Context context;
	
	public WebServer( String url ) throws IOException
	{
		this( url, ThreadPool.getShared(), SocketServer.getDefaultBacklog(), new Context() );
	}

	public WebServer( String url, Context context ) throws IOException
	{
		this( url, ThreadPool.getShared(), SocketServer.getDefaultBacklog(), context );
	}
	
	public WebServer( String url, IThreadPool threadPool, int backlog, Context context ) throws IOException
	{
		// Client licenses refuse server construction before any socket is opened.
		if ( License.isClientLicense() )
		{
			throw new LicensingException( "webserver functionality is disabled. Contact webMethods Sales to obtain a server side license" );
		}
		
		this.context = context;
		// The "serverReadTimeout" property overrides the class default in milliseconds, which is
		// 15000 unless setDefaultTimeout changed it.
		timeout = context.getIntProperty( "serverReadTimeout", defaultTimeout );

		xurl = new XURL( url );

		XURL host = HTTPUtil.getTCPXURL( xurl );
		
		boolean ripProtocol = context.getProperty( "ripProtocol", "false" ).equals( "true" );

		if( ripProtocol ) {
			socketServer = new RIPSocketServer( host, context.getIntProperty( "backlog", backlog ), threadPool, this, context );	
		} else {
			socketServer = new SocketServer( host, context.getIntProperty( "backlog", backlog ), threadPool, this, context );	
		}
		//update the xurl in case of a port assignment
		if ( xurl.getPort() == 0 )
		{
			int port = socketServer.getXURL().getPort();

			xurl = new XURL( xurl.getProtocol(), xurl.getHost(), port, xurl.getFile(), xurl.getReference() );
		}
		
		boolean reverseProxy = context.getProperty( "reverseProxy", "false" ).equals( "true" );
		//lookup the message factory using the protocol as a lookup key
		if ( reverseProxy )
		{
			// With "reverseProxy" set, the lookup key is the protocol plus "proxy", for example
			// "httpproxy".
			messageFactory = MessageFactories.getFactory( xurl.getProtocol() + "proxy" );
		}
		else
		{
			messageFactory = MessageFactories.getFactory( xurl.getProtocol() );
		}
		if ( messageFactory == null )
		{
			if ( Log.isLogging( STARTUP_EVENT ))
			{
				Log.log( STARTUP_EVENT, "could not locate request factory, falling back to SocketMessageFactory" );
			}
			// When no factory is registered for the key, plain TCP handling is used.
			messageFactory = new TCPMessageFactory();
		}
	}

	//
	//	IChannelSink
	//----------------------------------------------------------------------------------------

	/**
	 * reads a request from the channel and passes it to the servlet engine
	 */
	public boolean service( IChannel channel ) throws IOException
	{
		// Only SocketChannel is supported. Any other channel throws ClassCastException.
		SocketChannel socketChannel = (SocketChannel) channel;
		socketChannel.setTimeout( timeout );

		InboundHTTPRequest request = messageFactory.createRequest( socketChannel );
		// A null request means the factory rejected the input. respondToRejectedRequest may still
		// send a protocol-level reply.
		if ( request == null )
		{
			respondToRejectedRequest( channel );
			return false;
		}

		//must set to zero before doing any real work
		channel.setState( 0 );

		socketChannel.setKeepAlive( request.isKeepAlive() );

		OutboundHTTPResponse response = messageFactory.createResponse( channel, request );
		try
		{
			servletEngine.service( request.getRequestURI(), request, response );

			response.flushBuffer();
			
			// A content length of -1 means the body had no declared length, so the connection is
			// closed to end the response.
			if ( response.getContentLength() == -1 )
			{
				channel.close();
			}
			// A true return means a response completed normally. False is returned after a
			// rejection or an error response.
			return true;
		}
		catch ( Exception exception )
		{
			// Newlines become <br> so the stack trace lines break in the HTML error page.
			String message = Strings.replace( getMessage( exception ), "\n", "<br>" );

			returnErrorResponse( request, response, message, 500 );
			return false;
		}
	}

	//
	// helpers
	//----------------------------------------------------------------------------------------
	
	private void respondToRejectedRequest( IChannel channel ) throws IOException
	{
		//a null request is sent in case a response needs to be sent back in order to keep the protocol
		//proceeding normally.
		OutboundHTTPResponse response = messageFactory.createResponse( channel, null );

		if ( response == null )
		{
			channel.close();
			
			if ( Log.isLogging( HTTP_EVENT ) )
			{
				Log.log( HTTP_EVENT, "request rejected from: " + channel.getRemoteXURL() );
			}
			return;
		}
		
		response.flushBuffer();
	}

	private void returnErrorResponse( InboundHTTPRequest request, OutboundHTTPResponse response, String message, int statusCode )
		throws IOException
	{
		response.setStatus( statusCode );
		// Anything the servlet already buffered is discarded so the error page replaces it.
		response.resetStreams();
		response.setContentType( "text/html" );
		HTTPServletUtil.writeContent( request, response, StringEncodings.toProtocolEncoding( message ));
		response.flushBuffer();
	}
	
	private String getMessage( Throwable exception )
	{
		StringWriter message = new StringWriter();

		message.write( "<html><body>" );
		message.write( "<font face=\"Courier\">" );
		message.write( "<b>" ); message.write( escapeHTML( exception.toString() ) ); message.write( "</b><br><br>" );
		// The stack trace is appended after the closing </html> tag. Both the exception text and
		// the trace are HTML-escaped.
		message.write( "</body></html>" );
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace( new PrintWriter( stackTrace ));
		message.write( escapeHTML( stackTrace.toString() ) );
		
		return message.toString();
	}

	/**
	 * A null input yields the literal "null". All five HTML-significant characters are
	 * entity-encoded.
	 */
	private static String escapeHTML( String text )
	{
		if ( text == null )
		{
			return "null";
		}

		StringBuffer buffer = new StringBuffer( text.length() );
		for ( int i = 0; i < text.length(); i++ )
		{
			char ch = text.charAt( i );
			switch ( ch )
			{
				case '<': buffer.append( "&lt;" ); break;
				case '>': buffer.append( "&gt;" ); break;
				case '&': buffer.append( "&amp;" ); break;
				case '"': buffer.append( "&quot;" ); break;
				case '\'': buffer.append( "&#39;" ); break;
				default: buffer.append( ch );
			}
		}
		return buffer.toString();
	}

	//
	// WebServer lifecycle
	//----------------------------------------------------------------------------------------

	/**
	 * @returns the xurl this webserver is actively listening on
	 */
	public XURL getXURL()
	{
		return xurl;
	}
	
	/**
	 * start processing http/web services requests
	 */
	public void startup() throws IOException
	{
		// Registration happens only after the socket server starts, so a failed startup leaves
		// nothing registered.
		socketServer.startup();

		WebServers.addWebServer( xurl.getPort(), this );
	}

	/**
	 * stop processing web requests.
	 */
	public void shutdown() throws IOException
	{
		// Servlets are stopped before the listener and before the port is unregistered.
		servletEngine.shutdown();
		socketServer.shutdown();
		WebServers.removeWebServer( xurl.getPort() );
		
		if ( Log.isLogging( SHUTDOWN_EVENT ) )
		{
			String logText = "webserver server stopped on " + xurl;
			Log.log( SHUTDOWN_EVENT, logText );
		}
	}

	/**
	 * @returns the context associated with this object
	 */
	public Context getContext()
	{
		return context;
	}

	/**
	 * sets the context associated with this object
	 */
	public void setContext( Context context )
	{
		this.context = context;
	}
	
	//
	// helpers
	//----------------------------------------------------------------------------------------

	/**
	 * adds a context with the specified docbase at the '/' context
	 */
	public void setDocbase( String docbase )
	{
		try
		{
			// The empty path is the root context. A ServletException is logged, not rethrown.
			addContext( "", new HTTPContext( docbase ));
		}
		catch ( ServletException exception )
		{
			if ( Log.isLogging( EXCEPTION_EVENT ))
			{
				Log.log( EXCEPTION_EVENT, "exception during WebServer.setDocbase()", exception );
			}
		}
	}

	/**
	 * adds a welcome file to the root context of this web server.
	 */
	public void addWelcomeFile( String filename )
	{
		// This requires a root context, for example from setDocbase; otherwise getContext may
		// return null.
		servletEngine.getContext( "" ).addWelcomeFile( filename );
	}

	/**
	 * adds an application context to this web server.
	 * @param path for any request against this servlet context.
	 * @param context servlet context used to configure servlets.
	 */
	public void addContext( String path, HTTPContext context )
		throws ServletException
	{
		addContext( path, context, true );
	}

	/**
	 * adds an application context to this web server.
	 * @param path for any request against this servlet context.
	 * @param context servlet context used to configure servlets.
	 * @param startup indicates whether the context should be started
	 */
	public void addContext( String path, HTTPContext context, boolean startup )
		throws ServletException
	{
		servletEngine.addContext( path, context, startup );
	}

	/**
	 * removes a context that previously was added to the web server using addContext
	 * @param path the context path that was used during addContext
	 * @return the HTTPContext that was removed
	 */
	public HTTPContext removeContext( String path )
	{
		return servletEngine.removeContext( path );
	}

	/**
	 * @param path to lookup the context for
	 * @return HTTPContext associated with the path
	 */
	public HTTPContext getContext( String path )
	{
		return servletEngine.getContext( path );
	}

	/**
	 * @return all contexts assigned to this web server
	 */
	public HTTPContext[] getAllContexts()
	{
		return servletEngine.getAllContexts();
	}
	
	//
	// gets/sets
	//----------------------------------------------------------------------------------------

	/**
	 * sets the timeout for read activities.
	 */
	public void setTimeout( int timeout )
	{
		// This affects channels serviced afterwards, since service applies the timeout on each
		// call.
		this.timeout = timeout;
	}

	/**
	 * @returns the read timeout for the web server
	 */
	public int getTimeout()
	{
		return timeout;
	}

	/**
	 * sets the default read timeout used by web servers created afterwards.
	 */
	public static void setDefaultTimeout( int defaultTimeout )
	{
		// Existing servers keep their timeout. Only servers built later without a
		// "serverReadTimeout" property use the new value.
		WebServer.defaultTimeout = defaultTimeout;
	}

	public static int getDefaultTimeout()
	{
		return defaultTimeout;
	}
	
	public SocketServer getSocketServer()
	{
		return socketServer;
	}

	public IMessageFactory getMessageFactory()
	{
		return messageFactory;
	}

	public void setMessageFactory( IMessageFactory messageFactory )
	{
		this.messageFactory = messageFactory;
	}
}
