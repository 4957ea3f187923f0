package electric.servlet;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * a servlet of a context with its name and init parameters; the servlet is initialized
 * when first used and destroyed when the context shuts down
 */
public final class Config implements ServletConfig
{
	private String servletName;
	private Servlet servlet;
	private HTTPContext context;
	private Hashtable initParameters = new Hashtable();
	private boolean initialized;

	public Config( String servletName, Servlet servlet )
	{
		this.servletName = servletName;
		this.servlet = servlet;
	}

	public String getServletName()
	{
		return servletName;
	}

	public ServletContext getServletContext()
	{
		return context;
	}

	void setContext( HTTPContext context )
	{
		this.context = context;
	}

	public String getInitParameter( String name )
	{
		return (String)initParameters.get( name );
	}

	public Enumeration getInitParameterNames()
	{
		return initParameters.keys();
	}

	public void addInitParameter( String name, String value )
	{
		initParameters.put( name, value );
	}

	/**
	 * @return the servlet, initialized
	 */
	public synchronized Servlet getServlet() throws ServletException
	{
		if( !initialized )
		{
			servlet.init( this );
			initialized = true;
		}

		return servlet;
	}

	synchronized void destroy()
	{
		if( initialized )
		{
			initialized = false;
			servlet.destroy();
		}
	}
}
