/*
 * serves one web application. The constructor installs the file-serving default servlet when there
 * is a docbase. startup() makes a temporary directory and applies WEB-INF/web.xml. service() maps
 * each request path through the exact, prefix, extension and default tables, then runs it through
 * filters to the servlet. shutdown() destroys the servlets, deletes the temporary directory and
 * closes the class loader. getRealPath confines every docbase lookup, including web.xml, the class
 * loader's directories and the resource methods. The lazily built class loader is set as the
 * thread's context class loader for each request.
 */
package electric.servlet;

import electric.glue.IGLUELoggingConstants;
import electric.servlet.filters.FilterMapper;
import electric.servlet.filters.ServletFilterChain;
import electric.servlet.filters.ServletFilterConfig;
import electric.servlet.httpget.HTTPGetServlet;
import electric.util.file.FileUtil;
import electric.util.http.IHTTPConstants;
import electric.util.log.Log;
import electric.util.mime.MIMETypes;
import electric.webserver.WebServer;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a web application at a path of a web server. paths map to servlets by the servlet 2.3
 * rules (exact, longest "/x/*" prefix, "*.ext", then the default "/"); the default
 * servlet serves the files of the docbase. WEB-INF/web.xml, when present, adds
 * context parameters, servlets, filters and welcome files at startup; classes load from
 * WEB-INF/classes and WEB-INF/lib.
 */
public class HTTPContext implements ServletContext, IGLUELoggingConstants
{
	/**
	 * the servlet context attribute that holds the temporary directory of the context
	 */
	private static final String TEMPDIR_ATTRIBUTE = "javax.servlet.context.tempdir";
	/**
	 * one mapper is shared by every context.
	 */
	private static final EncodingNameMapper encodingNameMapper = new EncodingNameMapper();

	/**
	 * null means no files are served: no default servlet, no web.xml and no WEB-INF class
	 * directories.
	 */
	private String docbase;
	/**
	 * kept in the form setPath gives: one leading "/" and no trailing "/" except for the root.
	 */
	private String path = "/";
	private ServletEngine servletEngine;
	/**
	 * welcome files go to this servlet even when it is not mapped, which happens when docbase is
	 * null.
	 */
	private HTTPGetServlet httpGetServlet = new HTTPGetServlet();
	private Config defaultConfig;
	private Hashtable exactConfigs = new Hashtable();
	private Hashtable prefixConfigs = new Hashtable();
	private Hashtable extensionConfigs = new Hashtable();
	/**
	 * each Config once, in order of its first mapping, so shutdown destroys each servlet once.
	 */
	private Vector configs = new Vector();
	private FilterMapper filterMapper = new FilterMapper();
	private Hashtable attributes = new Hashtable();
	private Hashtable initParameters = new Hashtable();
	private String displayName;
	private ClassLoader classLoader;
	/**
	 * set by startup and deleted and cleared by shutdown.
	 */
	private File tempDir;

	/**
	 * @param docbase the directory of the files served, or null for none
	 */
	public HTTPContext( String docbase )
	{
		this.docbase = docbase;

		if( docbase != null )
		{
			// without a docbase there is no default servlet, so unmatched paths get a 404.
			addConfig( "/", new Config( "default", httpGetServlet ) );
		}
	}

	public static EncodingNameMapper getEncodingNameMapper()
	{
		return encodingNameMapper;
	}

	public void setServletEngine( ServletEngine servletEngine )
	{
		this.servletEngine = servletEngine;
	}

	public WebServer getWebServer()
	{
		return ( servletEngine == null ) ? null : servletEngine.getWebServer();
	}

	/**
	 * sets the path, with one leading and no trailing "/"; "" is the root "/"
	 */
	public void setPath( String path )
	{
		// "app/" becomes "/app/" here and "/app" below; "" and "///" both end as "/".
		if( !path.startsWith( "/" ) )
		{
			path = "/" + path;
		}

		while( path.length() > 1 && path.endsWith( "/" ) )
		{
			path = path.substring( 0, path.length() - 1 );
		}

		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public void addWelcomeFile( String fileName )
	{
		httpGetServlet.addWelcomeFile( fileName );
	}

	/**
	 * maps the url pattern to the servlet of the config
	 */
	public synchronized void addConfig( String pattern, Config config )
	{
		// set before mapping, so the servlet's getServletContext returns this context once it is
		// initialized.
		config.setContext( this );

		if( pattern.equals( "/" ) )
		{
			defaultConfig = config;
		}
		else if( pattern.startsWith( "*." ) )
		{
			// "*.jsp" is stored under "jsp".
			extensionConfigs.put( pattern.substring( 2 ), config );
		}
		else if( pattern.endsWith( "/*" ) )
		{
			prefixConfigs.put( pattern.substring( 0, pattern.length() - 2 ), config );
		}
		else
		{
			// any other pattern must match the relative path exactly.
			exactConfigs.put( pattern, config );
		}

		// a Config mapped under several patterns is listed once; Config does not override equals,
		// so this compares identity.
		if( !configs.contains( config ) )
		{
			configs.addElement( config );
		}
	}

	/**
	 * makes the temporary directory of the context, reads WEB-INF/web.xml and starts the
	 * servlets marked load-on-startup
	 */
	public void startup() throws ServletException
	{
		try
		{
			tempDir = Files.createTempDirectory( "context" ).toFile();
			// published under the servlet-spec attribute name for a context's temporary directory.
			setAttribute( TEMPDIR_ATTRIBUTE, tempDir );
		}
		catch( IOException exception )
		{
			throw new ServletException( "cannot make a temporary directory", exception );
		}

		File webXML = ( docbase == null ) ? null : new File( getRealPath( "/WEB-INF/web.xml" ) );

		if( webXML != null && webXML.isFile() )
		{
			// a parse or servlet-creation failure propagates as a ServletException after the
			// temporary directory already exists.
			readWebXML( webXML );
		}
	}

	/**
	 * destroys the servlets that were started and deletes the temporary directory
	 */
	public void shutdown()
	{
		// Config.destroy acts only on servlets that were initialized, so unused ones are skipped.
		for( int i = 0; i < configs.size(); i++ )
		{
			( (Config)configs.elementAt( i ) ).destroy();
		}

		if( tempDir != null )
		{
			FileUtil.delete( tempDir );
			tempDir = null;
		}

		// locks like getClassLoader, so the loader is not closed while it is being built. After
		// this, the next request builds a fresh loader.
		synchronized( this )
		{
			if( classLoader instanceof URLClassLoader )
			{
				try
				{
					( (URLClassLoader)classLoader ).close();
				}
				catch( IOException exception )
				{
				}
			}

			classLoader = null;
		}
	}

	/**
	 * maps the path of the request within this context to a servlet and runs the request
	 * through the filters mapped to it
	 */
	public void service( String path, ServletRequest request, ServletResponse response ) throws ServletException, IOException
	{
		// the root context strips nothing. With path "/app", the request "/app/x/y" gives relative
		// "/x/y".
		String contextPath = this.path.equals( "/" ) ? "" : this.path;
		// Math.min keeps substring in range when the request path is shorter than the context
		// path.
		String relative = decode( path.substring( Math.min( contextPath.length(), path.length() ) ) );
		String servletPath = relative;
		String pathInfo = null;
		Config config = (Config)exactConfigs.get( relative );

		// tries ever shorter prefixes. For "/soap/svc/op" with a "/soap" prefix key, it tries
		// "/soap/svc/op", "/soap/svc", then "/soap" and matches: servletPath is "/soap" and
		// pathInfo is "/svc/op".
		for( String prefix = relative; config == null; )
		{
			config = (Config)prefixConfigs.get( prefix );

			if( config != null )
			{
				servletPath = prefix;
				pathInfo = ( prefix.length() == relative.length() ) ? null : relative.substring( prefix.length() );
			}

			int slash = prefix.lastIndexOf( '/' );
			if( slash == -1 )
			{
				// no slash is left after "" has been tried, so the search ends.
				break;
			}
			prefix = prefix.substring( 0, slash );
		}

		int dot = relative.lastIndexOf( '.' );
		// the dot must come after the last slash, so "/a.b/c" has no extension. The key lookup is
		// case-sensitive.
		if( config == null && dot > relative.lastIndexOf( '/' ) )
		{
			config = (Config)extensionConfigs.get( relative.substring( dot + 1 ) );
		}

		if( config == null )
		{
			// this can still be null when the context has no docbase.
			config = defaultConfig;
		}

		// the request's paths are set even when the result is a 404.
		if( request instanceof InboundHTTPRequest )
		{
			InboundHTTPRequest inbound = (InboundHTTPRequest)request;
			inbound.setContext( this );
			inbound.setContextPath( contextPath );
			inbound.setServletPath( servletPath );
			inbound.setPathInfo( pathInfo );
		}

		// reached only when nothing matched and there is no default servlet.
		if( config == null )
		{
			( (HttpServletResponse)response ).sendError( HttpServletResponse.SC_NOT_FOUND );
			return;
		}

		// servlets run with the class loader of the context as the context class loader
		Thread thread = Thread.currentThread();
		ClassLoader oldClassLoader = thread.getContextClassLoader();
		// the first request may build the class loader here.
		thread.setContextClassLoader( getClassLoader() );

		try
		{
			// when no filter chain is returned, the servlet is called directly.
			ServletFilterChain chain = filterMapper.mapPathToFilters( config, relative );

			if( chain != null )
			{
				chain.doFilter( request, response );
			}
			else
			{
				// getServlet runs init on first use.
				config.getServlet().service( request, response );
			}
		}
		finally
		{
			// restored even when the servlet throws, so the pooled thread does not keep this
			// loader.
			thread.setContextClassLoader( oldClassLoader );
		}
	}

	private static String decode( String path )
	{
		try
		{
			// "+" is escaped first so URLDecoder keeps it literal instead of turning it into a
			// space: "/a+b%20c" decodes to "/a+b c". A malformed escape makes decode throw, and
			// then the raw path is used.
			return URLDecoder.decode( path.replace( "+", "%2B" ), "UTF-8" );
		}
		catch( Exception exception )
		{
			return path;
		}
	}

	/**
	 * @return the class loader of WEB-INF/classes and the jars in WEB-INF/lib
	 */
	public synchronized ClassLoader getClassLoader()
	{
		if( classLoader == null )
		{
			Vector urls = new Vector();

			try
			{
				if( docbase != null )
				{
					// the classes directory is added whether it exists or not.
					urls.addElement( new File( getRealPath( "/WEB-INF/classes" ) ).toURI().toURL() );
					// listFiles returns null when there is no lib directory; the loop condition
					// handles that.
					File[] jars = new File( getRealPath( "/WEB-INF/lib" ) ).listFiles();

					for( int i = 0; jars != null && i < jars.length; i++ )
					{
						// only names ending in ".jar" are added, case-sensitive.
						if( jars[ i ].getName().endsWith( ".jar" ) )
						{
							urls.addElement( jars[ i ].toURI().toURL() );
						}
					}
				}
			}
			catch( MalformedURLException exception )
			{
			}

			// the parent is the loader of this class. Without a docbase the URL list is empty and
			// every class comes from the parent.
			classLoader = new URLClassLoader( (URL[])urls.toArray( new URL[ urls.size() ] ), HTTPContext.class.getClassLoader() );
		}

		return classLoader;
	}

	public Class loadClass( String className ) throws ClassNotFoundException
	{
		return getClassLoader().loadClass( className );
	}

	//
	// web.xml
	//----------------------------------------------------------------------------------------

	private void readWebXML( File file ) throws ServletException
	{
		Element root;

		try
		{
			root = new Document( file ).getDocumentElement();
		}
		catch( Exception exception )
		{
			throw new ServletException( "cannot read " + file, exception );
		}

		displayName = getText( root, "display-name" );
		Element[] elements = getElements( root, "context-param" );

		for( int i = 0; i < elements.length; i++ )
		{
			initParameters.put( getText( elements[ i ], "param-name" ), getText( elements[ i ], "param-value" ) );
		}

		Hashtable servlets = new Hashtable();
		Vector startups = new Vector();
		elements = getElements( root, "servlet" );

		for( int i = 0; i < elements.length; i++ )
		{
			String name = getText( elements[ i ], "servlet-name" );
			Config config;

			try
			{
				// loaded through the context's loader, so classes in WEB-INF are found; any
				// failure is wrapped with the servlet's name.
				config = new Config( name, (Servlet)loadClass( getText( elements[ i ], "servlet-class" ) ).newInstance() );
			}
			catch( Exception exception )
			{
				throw new ServletException( "cannot create servlet " + name, exception );
			}

			Element[] parameters = getElements( elements[ i ], "init-param" );

			for( int j = 0; j < parameters.length; j++ )
			{
				config.addInitParameter( getText( parameters[ j ], "param-name" ), getText( parameters[ j ], "param-value" ) );
			}

			// a later servlet element with the same name replaces the earlier one for the mappings
			// below.
			servlets.put( name, config );

			// only the presence of load-on-startup counts; its value is ignored, and servlets
			// start in document order.
			if( getElements( elements[ i ], "load-on-startup" ).length > 0 )
			{
				startups.addElement( config );
			}
		}

		elements = getElements( root, "servlet-mapping" );

		for( int i = 0; i < elements.length; i++ )
		{
			Config config = (Config)servlets.get( getText( elements[ i ], "servlet-name" ) );

			// mappings that name an undeclared servlet are skipped.
			if( config != null )
			{
				addConfig( getText( elements[ i ], "url-pattern" ), config );
			}
		}

		elements = getElements( root, "filter" );

		for( int i = 0; i < elements.length; i++ )
		{
			ServletFilterConfig filterConfig = new ServletFilterConfig( this, getText( elements[ i ], "filter-name" ), getText( elements[ i ], "filter-class" ) );
			Element[] parameters = getElements( elements[ i ], "init-param" );

			for( int j = 0; j < parameters.length; j++ )
			{
				filterConfig.addInitParameter( getText( parameters[ j ], "param-name" ), getText( parameters[ j ], "param-value" ) );
			}

			filterMapper.addFilterConfig( filterConfig );
		}

		elements = getElements( root, "filter-mapping" );

		for( int i = 0; i < elements.length; i++ )
		{
			// both servlet-name and url-pattern are passed; either may be null when the mapping
			// lacks it.
			filterMapper.addFilterMapping( getText( elements[ i ], "filter-name" ), getText( elements[ i ], "servlet-name" ), getText( elements[ i ], "url-pattern" ) );
		}

		Element[] lists = getElements( root, "welcome-file-list" );

		for( int i = 0; i < lists.length; i++ )
		{
			elements = getElements( lists[ i ], "welcome-file" );

			for( int j = 0; j < elements.length; j++ )
			{
				addWelcomeFile( elements[ j ].getTextContent().trim() );
			}
		}

		// servlets start only after all mappings, filters and welcome files are in place.
		for( int i = 0; i < startups.size(); i++ )
		{
			( (Config)startups.elementAt( i ) ).getServlet();
		}
	}

	private static Element[] getElements( Element parent, String name )
	{
		Vector elements = new Vector();

		// only direct children are collected, not deeper descendants.
		for( Node node = parent.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( node instanceof Element && name.equals( node.getNodeName() ) )
			{
				elements.addElement( node );
			}
		}

		return (Element[])elements.toArray( new Element[ elements.size() ] );
	}

	private static String getText( Element parent, String name )
	{
		Element[] elements = getElements( parent, name );
		// the first matching child's trimmed text, or null when there is none.
		return ( elements.length == 0 ) ? null : elements[ 0 ].getTextContent().trim();
	}

	//
	// ServletContext
	//----------------------------------------------------------------------------------------

	/**
	 * @return the context of the web server that serves the path
	 */
	public ServletContext getContext( String uripath )
	{
		return ( servletEngine == null ) ? null : servletEngine.getContext( uripath );
	}

	public int getMajorVersion()
	{
		return 2;
	}

	public int getMinorVersion()
	{
		return 3;
	}

	public String getMimeType( String file )
	{
		int dot = file.lastIndexOf( '.' );
		// the extension is whatever follows the last dot, even a dot in a directory name; a name
		// without a dot gives null.
		return ( dot == -1 ) ? null : MIMETypes.getMimeType( file.substring( dot + 1 ) );
	}

	/**
	 * @return the entries of a directory of the docbase, directories ending in "/"
	 */
	public Set getResourcePaths( String path )
	{
		String realPath = getRealPath( path );
		File[] files = ( realPath == null ) ? null : new File( realPath ).listFiles();

		// null when there is no docbase or the path is not a readable directory.
		if( files == null )
		{
			return null;
		}

		Set paths = new HashSet();
		// "/WEB-INF" and "/WEB-INF/" both give entries such as "/WEB-INF/lib/" and
		// "/WEB-INF/web.xml".
		String directory = path.endsWith( "/" ) ? path : path + "/";

		for( int i = 0; i < files.length; i++ )
		{
			paths.add( directory + files[ i ].getName() + ( files[ i ].isDirectory() ? "/" : "" ) );
		}

		return paths;
	}

	public URL getResource( String path ) throws MalformedURLException
	{
		String realPath = getRealPath( path );
		// null for a file that does not exist.
		return ( realPath == null || !new File( realPath ).exists() ) ? null : new File( realPath ).toURI().toURL();
	}

	public InputStream getResourceAsStream( String path )
	{
		String realPath = getRealPath( path );

		try
		{
			// a missing file throws FileNotFoundException, an IOException, and so yields null.
			return ( realPath == null ) ? null : new FileInputStream( realPath );
		}
		catch( IOException exception )
		{
			return null;
		}
	}

	public RequestDispatcher getRequestDispatcher( String path )
	{
		return null;
	}

	public RequestDispatcher getNamedDispatcher( String name )
	{
		return null;
	}

	/**
	 * @deprecated
	 */
	public Servlet getServlet( String name )
	{
		return null;
	}

	/**
	 * @deprecated
	 */
	public Enumeration getServlets()
	{
		return new Vector().elements();
	}

	/**
	 * @deprecated
	 */
	public Enumeration getServletNames()
	{
		return new Vector().elements();
	}

	public void log( String message )
	{
		if( Log.isLogging( SERVLET_EVENT ) )
		{
			Log.log( SERVLET_EVENT, message );
		}
	}

	/**
	 * @deprecated
	 */
	public void log( Exception exception, String message )
	{
		log( message, exception );
	}

	public void log( String message, Throwable throwable )
	{
		if( Log.isLogging( SERVLET_EVENT ) )
		{
			Log.log( SERVLET_EVENT, message, throwable );
		}
	}

	/**
	 * @return the file under the docbase for the path; ".." cannot climb out of the docbase
	 */
	public String getRealPath( String path )
	{
		if( docbase == null || path == null )
		{
			return null;
		}

		Vector segments = new Vector();
		// both slash kinds separate segments, and the tokenizer drops empty ones such as those
		// from "//".
		StringTokenizer tokens = new StringTokenizer( path, "/\\" );

		while( tokens.hasMoreTokens() )
		{
			String segment = tokens.nextToken();

			// for "/a/../../b", ".." removes "a", the second ".." finds nothing to remove, and the
			// result is docbase/b.
			if( segment.equals( ".." ) )
			{
				if( !segments.isEmpty() )
				{
					segments.removeElementAt( segments.size() - 1 );
				}
			}
			else if( !segment.equals( "." ) )
			{
				segments.addElement( segment );
			}
		}

		File file = new File( docbase );

		for( int i = 0; i < segments.size(); i++ )
		{
			file = new File( file, (String)segments.elementAt( i ) );
		}

		return file.getPath();
	}

	public String getServerInfo()
	{
		return IHTTPConstants.SERVER_TYPE;
	}

	public String getInitParameter( String name )
	{
		return (String)initParameters.get( name );
	}

	public Enumeration getInitParameterNames()
	{
		return initParameters.keys();
	}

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
		// a null value removes the attribute, as the servlet API requires.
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

	/**
	 * @return the display name of web.xml, or null
	 */
	public String getServletContextName()
	{
		return displayName;
	}

	public String toString()
	{
		return "HTTPContext(" + path + ", " + docbase + ")";
	}
}
