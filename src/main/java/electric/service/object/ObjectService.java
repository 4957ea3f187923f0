package electric.service.object;

import electric.application.Applications;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.service.IService;
import electric.service.descriptor.IOperationDescriptor;
import electric.service.reference.ReferenceFactories;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.util.reflect.MethodLookup;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.generator.WSDLGenerator;
import electric.xml.io.Mappings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * a plain java object as a service: its calls go to the object's methods, those of the
 * interfaces in the context property "interfaces" if it is set.
 */
public class ObjectService implements IService, IReference
{
  private Object object;
  private Context context = new Context();
  private WSDL wsdl;
  private String[] wsdlUrls;
  private IReference referenceChain;

  public ObjectService( Object object )
  {
    this.object = object;
  }

  public String toString()
  {
    return "ObjectService( " + object.getClass().getName() + " )";
  }

  public synchronized Context getContext()
  {
    return context;
  }

  public synchronized void setContext( Context context )
  {
    this.context = context;
  }

  /**
   * gives the service mappings of its own below the current application's.
   */
  public void init()
  {
    if( context.getProperty( "serviceMappings" ) == null )
      new Mappings( context, Applications.getCurrentApplication().getMappings() );
  }

  public void destroy()
  {
  }

  /**
   * @return the reference chain ending in this service
   */
  public synchronized IReference getReference()
  {
    if( referenceChain == null )
      referenceChain = ReferenceFactories.getReferenceChain( this, this );

    return referenceChain;
  }

  /**
   * @return the WSDL of the interfaces, with the urls of the service on the servers running now as
   * endpoints; it is made again when those urls change
   */
  public synchronized WSDL getWSDL()
  {
    String[] urls = Registry.getAllPaths( this );

    if( urls.length == 0 )
      urls = new String[]{ Registry.getPath( "/", this ) };

    if( wsdl != null && Arrays.equals( urls, wsdlUrls ) )
      return wsdl;

    try
    {
      XURL[] endpoints = new XURL[ urls.length ];

      for( int i = 0; i < urls.length; i++ )
        endpoints[ i ] = new XURL( urls[ i ] );

      wsdl = WSDLGenerator.getWSDL( endpoints, object.getClass().getName(), context, null, getTypes() );
      wsdlUrls = urls;
    }
    catch( Exception exception )
    {
      throw new IllegalStateException( "no WSDL for " + this + ": " + exception );
    }

    return wsdl;
  }

  public Value invoke( IOperationDescriptor operation, Object[] args, Context context ) throws Throwable
  {
    Class[] argTypes = new Class[ args == null ? 0 : args.length ];

    for( int i = 0; i < argTypes.length; i++ )
      argTypes[ i ] = args[ i ] == null ? null : args[ i ].getClass();

    return invoke( operation.getName(), args, argTypes, context );
  }

  public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
    return call( method.getDeclaringClass().isInstance( object ) ? method : getMethod( method.getName(), method.getParameterTypes(), -1 ), args );
  }

  public Value invoke( String method, Object[] args, Class[] argTypes, Context context ) throws Throwable
  {
    return call( getMethod( method, argTypes, -1 ), args );
  }

  public Value invoke( String method, String[] args, Context context ) throws Throwable
  {
    Method target = getMethod( method, null, args.length );
    Class[] types = target.getParameterTypes();
    Object[] objects = new Object[ args.length ];

    for( int i = 0; i < args.length; i++ )
      objects[ i ] = Reflect.valueOf( args[ i ], types[ i ] );

    return call( target, objects );
  }

  private Value call( Method method, Object[] args ) throws Throwable
  {
    try
    {
      return new Value( method.invoke( object, args ), method.getReturnType() );
    }
    catch( InvocationTargetException exception )
    {
      throw exception.getTargetException();
    }
  }

  /**
   * @return the method of the first type that has it, by argument types or else by count
   */
  private Method getMethod( String name, Class[] argTypes, int argCount ) throws NoSuchMethodException
  {
    Class[] types = getTypes();

    for( int i = 0; i < types.length; i++ )
    {
      try
      {
        return argTypes != null ? MethodLookup.getMethod( types[ i ], name, argTypes ) : MethodLookup.getMethod( types[ i ], name, argCount );
      }
      catch( NoSuchMethodException exception )
      {
        // try the next type
      }
    }

    throw new NoSuchMethodException( name );
  }

  private Class[] getTypes()
  {
    Class[] interfaces = (Class[]) context.getProperty( "interfaces" );
    return interfaces != null ? interfaces : new Class[]{ object.getClass() };
  }
}
