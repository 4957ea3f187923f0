/*
 * Holds one filter's name, class name and init parameters, and hands them to the filter as its
 * FilterConfig, with the HTTPContext serving as its servlet context. getFilter creates the filter
 * on its first call: it loads the class through the context, instantiates it and calls init with
 * this config. Parameters must therefore be added before that first call if init is to see them.
 */
package electric.servlet.filters;

import electric.glue.IGLUELoggingConstants;
import electric.servlet.HTTPContext;
import electric.util.log.Log;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public final class ServletFilterConfig implements FilterConfig, IGLUELoggingConstants {
	private HTTPContext context;
	private String name;
	private String className;
	private Hashtable parameters = new Hashtable();
	private Filter filter;

	public ServletFilterConfig( HTTPContext context, String name, String className ) {
		this.context = context;
		this.name = name;
		this.className = className;
	}

	public String getClassName() {
		return className;
	}
	
	/**
	 * Returns the table the getters read, so changes made through it show up in getInitParameter.
	 */
	public Hashtable getInitParameters() {
		return parameters;
	}

    public String getInitParameter(String name) {
		return (String) parameters.get( name );
	}

    public Enumeration getInitParameterNames() {
		return parameters.keys();
	}
	
	public void addInitParameter( String key, String value ) {
		parameters.put( key, value );
	}

	public void removeInitParameter( String key ) {
		parameters.remove( key );
	}
	
    public ServletContext getServletContext() {
		return context;
	}

	public String getFilterName() {
		return name;
	}
	
	/**
	 * Synchronized so that concurrent first calls create and init only one instance. Any failure,
	 * including one thrown by init, is logged and rethrown as ServletException; filter stays null,
	 * so the next call tries again.
	 */
	public synchronized Filter getFilter() throws ServletException {
		if ( filter == null ) {
			try {
				Filter created = (Filter) context.loadClass(className).newInstance();

				created.init( this );
				// kept only once its init succeeded
				filter = created;
			} catch ( Throwable exception ) {
				if ( Log.isLogging( CONFIG_EVENT ) )
					Log.log( CONFIG_EVENT, "problem creating filter class:" + className, exception );
				throw new ServletException( "problem creating filter class:" + className, exception );
			}
		}

		return filter;
	}
	
	public String toString() {
		return "ServletFilterConfig@" + Integer.toHexString( hashCode() ) + "(" + name + "," + className + ")";
	}
}
