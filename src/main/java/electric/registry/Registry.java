package electric.registry;

import electric.proxy.IProxy;
import electric.proxy.IReference;
import electric.proxy.handler.Proxy;
import electric.registry.compound.CompoundRegistry;
import electric.registry.local.LocalRegistry;
import electric.server.IServer;
import electric.server.Servers;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.util.product.Product;
import electric.util.string.Strings;

import java.lang.reflect.InvocationHandler;

/**
 * the process-wide registry: a compound of named registries by priority, filled when the
 * product starts. objects published in this process are found by path in the local registry.
 */
public final class Registry
{
  private static final CompoundRegistry root = new CompoundRegistry();

  static
  {
    Product.startup();
  }

  public static void addRegistry( String name, IRegistry registry, float priority )
  {
    root.addRegistry( name, registry, priority );
  }

  public static IRegistry getRegistry( String name )
  {
    return root.getRegistry( name );
  }

  // ********** publish **********

  public static void publish( String path, Object object ) throws RegistryException
  {
    publish( path, object, null, new Context() );
  }

  /**
   * publishes the object as a service of the interfaces, all of its own if null.
   * @throws RegistryException if no registry accepts it
   */
  public static void publish( String path, Object object, Class[] interfaces, Context context ) throws RegistryException
  {
    if( interfaces != null )
      context.setProperty( "interfaces", interfaces );

    if( !root.publish( path, object, context ) )
      throw new RegistryException( "no registry accepted " + path );
  }

  /**
   * @return the service published at the path in this process, or null
   */
  public static Object get( String path ) throws RegistryException
  {
    return LocalRegistry.get( path );
  }

  /**
   * @return the path of the object below root, or null if it is not published here
   */
  public static String getPath( String root, Object object )
  {
    String[] paths = LocalRegistry.getPaths( object );
    return paths.length == 0 ? null : Strings.splice( root, paths[ 0 ] );
  }

  /**
   * @return the urls of the object on each server that serves its path
   */
  public static String[] getAllPaths( Object object )
  {
    String[] paths = LocalRegistry.getPaths( object );
    IServer[] servers = Servers.getServers();
    String[] urls = new String[ 0 ];

    for( int i = 0; i < servers.length; i++ )
    {
      if( servers[ i ].getRoot() == null )
        continue;

      String serverRoot = Strings.splice( "/", servers[ i ].getRoot() );

      for( int j = 0; j < paths.length; j++ )
      {
        String path = Strings.splice( "/", paths[ j ] );

        if( path.startsWith( serverRoot ) )
          urls = (String[]) ArrayUtil.addElement( urls, Strings.splice( servers[ i ].getPath().toString(), path.substring( serverRoot.length() ) ) );
      }
    }

    return urls;
  }

  // ********** bind **********

  /**
   * @return a proxy to be invoked by method name
   */
  public static IProxy bind( String path, Context context ) throws RegistryException
  {
    return new Proxy( getReference( path, null, context ), context );
  }

  public static Object bind( String path, Class type ) throws RegistryException
  {
    return bind( path, type, new Context() );
  }

  /**
   * @return a proxy that implements the interface
   */
  public static Object bind( String path, Class type, Context context ) throws RegistryException
  {
    Class[] interfaces = new Class[]{ type };
    return newProxy( new Proxy( getReference( path, interfaces, context ), context ), interfaces );
  }

  /**
   * @throws RegistryException if no registry can bind the path
   */
  public static IReference getReference( String path, Class[] interfaces, Context context ) throws RegistryException
  {
    IReference reference = root.bind( path, interfaces, context );

    if( reference == null )
      throw new RegistryException( "could not bind to " + path );

    return reference;
  }

  /**
   * @return a dynamic proxy of the interfaces whose calls go to the handler; it also has the
   * interfaces of the handler (IProxy, and Stub for a JAX-RPC stub), whose calls the handler takes
   */
  public static Object newProxy( Proxy proxy, Class[] interfaces )
  {
    Class[] types = interfaces;

    for( Class type = proxy.getClass(); type != null; type = type.getSuperclass() )
      for( int i = 0; i < type.getInterfaces().length; i++ )
        if( type.getInterfaces()[ i ] != InvocationHandler.class && !ArrayUtil.contains( type.getInterfaces()[ i ], types ) )
          types = (Class[]) ArrayUtil.addElement( types, type.getInterfaces()[ i ] );

    return java.lang.reflect.Proxy.newProxyInstance( interfaces[ 0 ].getClassLoader(), types, proxy );
  }
}
