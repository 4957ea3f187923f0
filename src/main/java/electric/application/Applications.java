package electric.application;

import java.util.Hashtable;

import javax.servlet.ServletContext;

/**
 * the applications: a default one, and one for each servlet context that hosts one.
 * the current application is kept per thread, so a request runs in the application
 * of its context.
 */
public final class Applications
{
	private static final Application defaultApplication = new Application( "default" );
	private static final Hashtable contextToApplication = new Hashtable();
	private static final ThreadLocal currentApplication = new ThreadLocal();
	private static boolean hosted;

	/**
	 * makes the application of the servlet context current in this thread, creating it
	 * on first use, named by the context's name
	 */
	public static void setCurrentApplication( ServletContext context )
	{
		Application application;

		synchronized( contextToApplication )
		{
			application = (Application)contextToApplication.get( context );

			if( application == null )
			{
				String name = context.getServletContextName();
				application = new Application( ( name == null ) ? "application" : name );
				contextToApplication.put( context, application );
			}
		}

		currentApplication.set( application );
	}

	public static void unsetCurrentApplication()
	{
		currentApplication.set( null );
	}

	/**
	 * @return the current application of this thread, else the default application
	 */
	public static Application getCurrentApplication()
	{
		Application application = (Application)currentApplication.get();
		return ( application == null ) ? defaultApplication : application;
	}

	/**
	 * tells whether a servlet container hosts the applications
	 */
	public static void setHosted( boolean hosted )
	{
		Applications.hosted = hosted;
	}

	public static boolean isHosted()
	{
		return hosted;
	}
}
