/*
 * Keeps process-wide tables, keyed by path with its leading slashes stripped, of the services
 * published here and the objects they wrap. publish wraps an object through the service factory,
 * merges in the caller's context, initializes the service and stores both entries, destroying any
 * different service that path held before. unpublish removes both entries and destroys the
 * service. bind looks up the service and builds a SOAP reference on an endpoint made only of the
 * path, using the service's WSDL. The tables are static, so every instance shares them.
 */
package electric.registry.local;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.service.IServiceFactory;
import electric.service.wrapper.ServiceWrapper;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.wsdl.WSDL;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * publishes objects as services of this process, by path, and binds to them through SOAP
 * references whose endpoint is the path.
 */
public final class LocalRegistry implements IRegistry
{
  private static final IServiceFactory factory = new ServiceWrapper();
  /**
   * Both tables use the normalized path as key; pathToObject keeps the object given to publish, so
   * getPaths(Object) matches either the object or its service wrapper.
   */
  private static final Hashtable pathToService = new Hashtable();
  private static final Hashtable pathToObject = new Hashtable();

  /**
   * @return the service published at the path, or null
   */
  public static Object get( String path )
  {
    return pathToService.get( normalize( path ) );
  }

  /**
   * @return the paths of all the services published here
   */
  public static String[] getPaths()
  {
    return (String[]) pathToService.keySet().toArray( new String[ 0 ] );
  }

  /**
   * @return the paths the object or its service is published at
   */
  public static String[] getPaths( Object object )
  {
    // Scans every path by identity, not equals, so an object published at several paths yields all
    // of them, in the table's enumeration order.
    String[] paths = new String[ 0 ];

    for( Enumeration keys = pathToService.keys(); keys.hasMoreElements(); )
    {
      String path = (String) keys.nextElement();

      if( pathToService.get( path ) == object || pathToObject.get( path ) == object )
        paths = (String[]) ArrayUtil.addElement( paths, path );
    }

    return paths;
  }

  public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
  {
    IService service = (IService) get( path );

    if( service == null )
      return null;

    WSDL wsdl = service.getWSDL();
    // The endpoint has no protocol, host or port, only the normalized path; e.g. binding "/calc"
    // gives an endpoint whose file is "calc".
    XURL endpoint = new XURL( null, null, -1, normalize( path ), null );
    ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( endpoint, wsdl, context );

    // A null reference means no factory handles this endpoint; that fails the bind, unlike an
    // unknown path, which returns null.
    if( reference == null )
      throw new RegistryException( "no transport for " + endpoint );

    return new SOAPReference( reference, wsdl, context );
  }

  /**
   * wraps the object as a service with the context's properties and initializes it.
   */
  public boolean publish( String path, Object object, Context context ) throws RegistryException
  {
    IService service;

    try
    {
      service = factory.newService( object );
    }
    catch( Exception exception )
    {
      throw new RegistryException( exception );
    }

    // A null context leaves the service's context as the factory made it.
    if( context != null )
      service.getContext().addContext( context );

    // The service is initialized before it is stored, so get never hands out this service before
    // init has run.
    service.init();
    path = normalize( path );
    pathToObject.put( path, object );
    // Republishing at a path replaces both entries; the old service is destroyed unless the
    // factory returned the very same instance.
    IService previous = (IService) pathToService.put( path, service );

    if( previous != null && previous != service )
      previous.destroy();

    return true;
  }

  public boolean unpublish( String path )
  {
    IService service = (IService) pathToService.remove( normalize( path ) );

    if( service == null )
      return false;

    // The raw path is normalized again, which strips the same slashes and so removes the same key.
    pathToObject.remove( normalize( path ) );
    service.destroy();
    return true;
  }

  /**
   * Strips every leading slash, so "/calc", "//calc" and "calc" are one key; a null path throws
   * NullPointerException.
   */
  private static String normalize( String path )
  {
    while( path.startsWith( "/" ) )
      path = path.substring( 1 );

    return path;
  }
}
