/*
 * Exposes a set of Java types as a service whose calls all go to one InvocationHandler. Calls
 * arrive by operation descriptor, by method name with argument types, or by method name with
 * string arguments. Each path resolves a Method on the implemented types and ends in
 * invoke(Method, ...), which hands it to the handler and wraps the result with the method's
 * declared return type. A class-wide enabled flag, changed through enable() and disable(), gates
 * construction and every call. The service also builds its reference chain and its WSDL once, the
 * WSDL from the registry paths it is published under.
 */
package electric.service.virtual;

import electric.application.Applications;
import electric.glue.IGLUELoggingConstants;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.service.IService;
import electric.service.descriptor.IOperationDescriptor;
import electric.service.reference.ReferenceFactories;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.util.license.Enabler;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.reflect.MethodLookup;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.generator.WSDLGenerator;
import electric.xml.io.Mappings;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * a service that can be called directly from java code
 */
public class VirtualService implements IService, IReference, IGLUELoggingConstants
{
	/**
	 * Runs once when the class is first loaded, before any instance is built or the static enable
	 * methods run.
	 */
	static
	{
		Product.startup();
	}
	
	/**
	 * False until enable() succeeds. The constructors and every invoke path check it.
	 */
	private static boolean enabled;
	
	/**
	 * Cleared by disable() and never set again, so a disable lasts for the life of the class.
	 */
	private static boolean allowEnable = true;
	
	private Class[] types;
	
	private InvocationHandler handler;

	private WSDL wsdl;
	
	private Context context = new Context();
	
	/**
	 * Built lazily by getReference and kept afterwards.
	 */
	private IReference referenceChain;

	@Override
	public void init() {
		// If the context already holds a "serviceMappings" property, it is kept. Otherwise,
		// including when the context is null, mappings are built from the current application's
		// mappings.
		if(context != null) {
			Mappings maps = (Mappings)context.getProperty("serviceMappings", (Mappings)null);
			if(maps != null) return;
		}
		//generate mappings from current container:
		Mappings currentMappings = Applications.getCurrentApplication().getMappings();
		new Mappings(context,currentMappings);
	}

	@Override
	public void destroy() {
		
	}


	/**
	 * construct the VirtualServer to implement the given type
	 */
	public VirtualService( Class type, InvocationHandler handler )
	{
		this( new Class[]{ type }, handler );
	} 
	
	/**
	 * construct the VirtualServer to implement the given type
	 */
	public VirtualService( Class[] types, InvocationHandler handler )
	{
		// Construction fails with IllegalStateException unless enable() has already succeeded.
		checkEnabled();
		this.types = types;
		this.handler = handler;
	}
	
	/**
	 * return a string describing this virtual service
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append( "VirtualService( " );
		for( int i=0; i<types.length; i++ )
		{
			if ( i>0 )
			{
				buffer.append( ", " );
			}
			buffer.append( types[i] );
		}
		buffer.append( " )" );
		return buffer.toString();
	} // toString-end
	
	/**
	 * get the context associated with this service
	 */
	public synchronized Context getContext()
	{
		return context;
	}
	
	/**
	 * set the context for this service
	 */
	public synchronized void setContext( Context context )
	{
		this.context = context;
	}

	/**
	 * invoke a method on the serviice with the given arguments
	 * 
	 * @param operation the method descriptor for this operation
	 * @param args an object based array of arguments
	 * @param context a Context object providing state
	 * 
	 * @return the result of the invokation
	 * 
	 * @exception Throwable if anything goes wrong
	 */
	public Value invoke( IOperationDescriptor operation, Object[] args, Context context ) throws Throwable
	{
		// Argument types come from the runtime class of each argument; a null argument gives a null
		// type, which matches any non-primitive parameter. A null args array means a lookup for a
		// method with no parameters.
		Class[] argTypes = args==null ? new Class[0] : new Class[ args.length ];
		for( int i=0; i<argTypes.length; i++ )
		{
			argTypes[i] = args[i]==null ? null : args[i].getClass();
		}

		return invoke( operation.getName(), args, argTypes, context );
	}

	/**
	 * invoke a method on the serviice with the given arguments
	 * 
	 * @param method the method to invoke
	 * @param args an object based array of arguments
	 * @param context a Context object providing state
	 * 
	 * @return the result of the invokation
	 * 
	 * @exception Throwable if anything goes wrong
	 */
	public Value invoke( Method method, Object[] args, Context context ) throws Throwable
	{
		checkEnabled();
		// The handler receives this service as its proxy argument.
		Object result = handler.invoke( this, method, args );
		// The Value carries the method's declared return type, not the runtime class of the
		// result.
		return new Value( result, method.getReturnType() );
	}
	
	/**
	 * invoke a method on the service.
	 * 
	 * @param method the name of the method
	 * @param args the arguments
	 * @param types the class types of the arguments
	 * @param context a Context object that maintains state in the call process
	 * 
	 * @return an object based result value
	 * 
	 * @exception NoSuchMethodException if this service does not implement a method with matching name and types
	 */
	public Value invoke( String method, Object[] args, Class[] types, Context context ) throws Throwable
	{
		checkEnabled();
		// Types are searched in constructor order and the first type with a matching method wins.
		// A miss on one type only moves on to the next.
		for( int i=0; i<this.types.length; i++ )
		{
			Method method_;
			try
			{
				method_ = MethodLookup.getMethod( this.types[ i ], method, types );
			}
			catch( NoSuchMethodException exception )
			{
				// try the next implemented type
				continue;
			}
			return invoke( method_, args, context );
		}
		throw new NoSuchMethodException( method );
	}
	
	/**
	 * invoke a method on the service.
	 * 
	 * @param method the name of the method
	 * @param args the arguments
	 * @param context a Context object that maintains state in the call process
	 * 
	 * @return an object based result value
	 * 
	 * @exception NoSuchMethodException if this service does not implement a method with matching name and types
	 */
	public Value invoke( String method, String[] args, Context context ) throws Throwable
	{
		checkEnabled();
		for( int i=0; i<this.types.length; i++ )
		{
			Method method_;
			Object[] objects;
			try
			{
				// Lookup here is by name and argument count only, so the parameter types come from
				// the found method. Each string is passed to Reflect.valueOf with its declared
				// type. For example, "add" with {"1","2"} on add(int,int) hands each string over
				// with int.class.
				method_ = MethodLookup.getMethod( this.types[ i ], method, args.length );
				Class[] types = method_.getParameterTypes();
				objects = new Object[ args.length ];
				for( int j=0; j<args.length; j++ )
				{
					objects[j] = Reflect.valueOf( args[j], types[j] );
				}
			}
			catch( NoSuchMethodException exception )
			{
				// try the next implemented type
				continue;
			}
			return invoke( method_, objects, context );
		}
		throw new NoSuchMethodException( method );
	}	

	/**
	 * return the reference to this service
	 * 
	 * @return the reference chain ending in this service
	 */
	public IReference getReference() 
	{
		// Passing this twice makes the service both the subject of the chain and its final
		// reference. With no factories registered, the result is just this service.
		if ( referenceChain == null )
		{
			referenceChain = ReferenceFactories.getReferenceChain( this, this );
		}
		return referenceChain;
	}
	
	/**
	 * return the wsdl for this service
	 */
	public WSDL getWSDL()
	{
		if ( wsdl != null )
		{
			return wsdl;
		}

		try 
		{
			// The path under "/" serves as the only endpoint when the registry reports no paths
			// for this service.
			String urn = Registry.getPath( "/", this );

			String[] urls = Registry.getAllPaths( this );
			if ( urls.length == 0 )
			{
				urls = new String[]{ urn };
			}
	
			XURL[] endpoints = new XURL[ urls.length ];
			for( int i=0; i<endpoints.length; i++ )
			{
				endpoints[ i ] = new XURL( urls[i] );
			}
			
			wsdl = WSDLGenerator.getWSDL( endpoints, "virtual service", context, null, types );
		}
		catch( Exception exception )
		{
			// On failure wsdl stays null, so null is returned and the next call tries again.
			exception.printStackTrace();
		}

		return wsdl;
	}
	
	/**
	 * enable this service
	 * 
	 * @throws IllegalStateException if virtual service cannot be enabled after it has been disabled
	 */
	public static void enable()
	{
		// Calling enable again after a success does nothing.
		if ( enabled )
		{
			return;
		}

		if ( !allowEnable )
		{
			throw new IllegalStateException( "Virtual Service cannot be enabled once it is disabled" );
		}

		// The flag takes whatever Enabler reports. A failed enable leaves the feature off and only
		// logs a warning when warnings are being logged.
		enabled = Enabler.enable();
		if ( !enabled && Log.isLogging( WARNING_EVENT ) )
		{
			Log.log( WARNING_EVENT, "virtual service feature cannot be enabled" );
		}
	}
	
	/**
	 * disable this feature
	 */
	public static void disable()
	{
		// Both flags are cleared, so existing instances stop accepting calls at once and any later
		// enable() throws IllegalStateException.
		enabled = false;
		allowEnable = false;
		Log.log( WARNING_EVENT, "Virtual Service feature disabled" );
	}

	private void checkEnabled()
	{
		if ( !enabled )
		{
			throw new IllegalStateException( "VirtualService is disabled" );
		}
	}

	
}
