/*
 * Turns any object into an IService. Objects that already are services are returned as they are;
 * all others are wrapped in an instance of a configurable class, built through its single-Object
 * constructor. The wrapper class name and constructor are static, so setting them affects every
 * factory instance.
 */
package electric.service.wrapper;

import electric.service.IService;
import electric.service.IServiceFactory;
import electric.util.classloader.ClassLoaders;

import java.lang.reflect.Constructor;

/**
 *  the default wrapper to turn any object into a Glue Service
 */
public final class ServiceWrapper implements IServiceFactory
{

	private static final String DEFAULT_SERVICE_WRAPPER = "electric.service.object.ObjectService";
	private static final Class [] CTOR_ARGS = { Object.class };

	private static String serviceWrapper;
	private static Constructor serviceWrapperCtor;
	
	/**
	 * return the service for the given object
	 * 
	 * @param service_ the object the service implements
	 * 
	 * @return service for the given object
	 */
	@Override
	public IService newService( Object service_ ) throws Exception
	{
		if ( service_ instanceof IService )
		{
			return (IService)service_;
		}
		
		// The default class is loaded on first use only when no wrapper was set. That load can
		// throw ClassNotFoundException or NoSuchMethodException from here.
		if ( serviceWrapperCtor == null )
		{
			//set the default
			setServiceWrapper( DEFAULT_SERVICE_WRAPPER );
		}
		
		return (IService)serviceWrapperCtor.newInstance( service_ );
	}


	/**
	 * return the class implementing the service wrapper
	 */
	public static String getServiceWrapper()
	{
		return serviceWrapper;
	}


	/**
	 * set the concrete class implementing the service wrapper. this must implement the IService interface
	 */
	public static void setServiceWrapper( String serviceWrapper_ ) throws ClassNotFoundException, NoSuchMethodException
	{
		serviceWrapper = serviceWrapper_;
		// The class is loaded through ClassLoaders. getConstructor finds only a public constructor
		// whose single parameter is Object.
		serviceWrapperCtor = ClassLoaders.loadClass( serviceWrapper_ ).getConstructor( CTOR_ARGS );
	}
	
}
