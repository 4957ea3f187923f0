/*
 * Serves a web console by passing each request along an ordered, static array of IConsoleHandler
 * objects shared by every instance; the first handler whose handle returns true ends dispatch.
 * Static enable and disable gate the whole feature: when it is off, init registers nothing and
 * service sends a not-available page. Before dispatch, a configured redirect URL forces requests
 * onto that base URL, and the request is stored in the thread's Context under "httpRequest" so
 * handlers can reach it. Once disable has run, enable throws for the rest of the class's life.
 */
package electric.console;

import electric.console.handlers.DefaultHandler;
import electric.console.handlers.IConsoleHandler;
import electric.console.handlers.LayoutHandler;
import electric.console.handlers.ResourceHandler;
import electric.console.handlers.ServiceHandler;
import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.pro.config.ConsoleConfig;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.util.string.Strings;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Hashtable;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpUtils;

/** 
  * The final Console Servlet
  */

final public class ConsoleServlet extends HttpServlet implements IGLUELoggingConstants, IGLUEContextConstants {
	private static boolean enabled = false;
	/**
	 * Only disable clears this flag, which makes disabling permanent.
	 */
	private static boolean allowEnable = true;
	/**
	 * Array order is dispatch order. Both init and the add methods append to this one static
	 * array, so every servlet instance shares the same handlers.
	 */
	private static IConsoleHandler [] dispatchers = new IConsoleHandler[ 0 ]; 

/**
 * Registers the default console handlers if the console is enabled.
 */
	public void init() throws ServletException {
		// enable must succeed before init runs; enabling later does not register the default
		// handlers.
		if( !isEnabled() ){
			return;
		}
		
		addConsoleHandler( new DefaultHandler() );
		addConsoleHandler( new LayoutHandler() );
		addConsoleHandler( new ResourceHandler() );
		addConsoleHandler( new ServiceHandler( this ) );
	}
	
	public static void addConsoleHandler( IConsoleHandler handler ){
		dispatchers = (IConsoleHandler[])ArrayUtil.addElement( dispatchers, handler );	
	}


	public static void enable(){
		if( enabled ){
			return;
		}
		
		if( !allowEnable ){
			throw new IllegalStateException( "Console cannot be enabled once it is disabled" );
		}
		
		// The result of Enabler.enable is stored as is, so a false result leaves the console off
		// and a later call may try again.
		enabled = Enabler.enable();
	}
	
	public static boolean isEnabled(){
		return enabled;
	}
	
	public static void disable(){
		enabled = false;
		allowEnable = false;
		Log.log( WARNING_EVENT, "real-time console feature disabled" );
	}
	
	
	public void service( HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException {
		try{
			service( getServletContext(), request, response );
		}catch( ServletException exception ){
			throw exception;
		}catch( IOException exception ){
			throw exception;
		}catch( Throwable exception ){
			throw new ServletException( exception );
		}
	}

	public void service( ServletContext context, HttpServletRequest request, HttpServletResponse response ) throws ServletException, IOException{
		if( !isEnabled() ){
			loadResource( "console/notavailable.html", context, response );
			return;
		}
		
		// Once a redirect has been sent, the request is neither stored in the thread context nor
		// dispatched.
		if( handleSecureRedirect( request, response ) ){
			return;
		}

		//store the request in the thread to expose it to the service handlers
		Context.thread().setProperty( "httpRequest", request );
		
		//get a path to the resource
		String pathInfo = request.getPathInfo();
		String queryString = request.getQueryString();
		// A missing query string is parsed as empty, so handlers always get a Hashtable, possibly
		// empty.
		Hashtable queryParams = HttpUtils.parseQueryString( queryString==null?"":queryString );

		// If no handler returns true, the response is left untouched.
		for( int i=0; i<dispatchers.length; i++ ){
			if( dispatchers[i].handle( pathInfo, queryParams, context, request, response ) ){
				return;
			}
		}
	}
	
	private boolean handleSecureRedirect( HttpServletRequest request, HttpServletResponse response ) throws IOException {
		String redirectURL = ConsoleConfig.getRedirectURL();
		
		if( redirectURL != null ){
			String currentURL = HttpUtils.getRequestURL(request).toString();
			XURL currentXURL = new XURL(currentURL);
			XURL redirectXurl = new XURL(redirectURL);
			//check if the current url starts with the redirect url
			
			if( !startsWith( currentXURL, redirectXurl ) ){
				response.sendRedirect( redirectURL + "/console" );
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * Host addresses are compared rather than host names, then the file part is compared as a
	 * plain string prefix; a redirect URL with no file part matches any path on the same protocol,
	 * port and host.
	 */
	private boolean startsWith( XURL currentXurl, XURL redirectXurl ){
		if( !currentXurl.getProtocol().equals( redirectXurl.getProtocol() ) ){
			return false;
		}
		
		if( currentXurl.getPort() != redirectXurl.getPort() ){
			return false;
		}

		if( !currentXurl.getHostAddress().equals( redirectXurl.getHostAddress() ) ){
			return false;
		}
		
		if( redirectXurl.getFile()==null ){
			return true;
		}
		else if( currentXurl.getFile()==null ){
			return false;
		}
		
		return currentXurl.getFile().startsWith( redirectXurl.getFile() );
	}
	
	public static void loadResource( String resource, ServletContext context, HttpServletResponse response ) throws IOException {

		// An empty resource name writes nothing, not even a content type.
		if( resource.length() == 0 ){
			return;
		}
		
		// The container's MIME mapping is tried first, then a lookup by file extension.
		String contentType = context.getMimeType( resource ); 
		if( contentType == null ){
			String ext = Strings.extension( resource );
			contentType = MIMETypes.getMimeType( ext ); 
		}
		
		response.setContentType( contentType );
		
		// The resource is loaded through ClassLoaders with a "file:/" prefix and written to the
		// output stream in one call.
		byte [] bytes = ClassLoaders.loadResource( "file:/"+resource );
		
		response.getOutputStream().write( bytes );
	}


	public void addHandler( IConsoleHandler dispatcher ){
		dispatchers = (IConsoleHandler[])ArrayUtil.addElement( dispatchers, dispatcher );
	}
	

	/**
	 * Loads the class by name and prefers a public constructor taking a ConsoleServlet, so the
	 * handler can reach this servlet; without one, the no-argument constructor is used.
	 */
	public void addHandler( String dispatcherName ) throws Exception {
		Class dispatcherClass = ClassLoaders.loadClass( dispatcherName );
		
		Object dispatcher = null;
		Constructor ctor = null;
		try{
			ctor = dispatcherClass.getConstructor( new Class[] { ConsoleServlet.class } );
		}catch( NoSuchMethodException exception ){
			//no ConsoleServlet constructor, use the default one
		}
		if( ctor != null ){
			dispatcher = ctor.newInstance( new Object[] { this } );
		}
		else{
			dispatcher = dispatcherClass.newInstance();
		}		
		
		dispatchers = (IConsoleHandler[])ArrayUtil.addElement( dispatchers, dispatcher );
	}
}
