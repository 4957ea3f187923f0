package electric.registry.wsdl;

import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;

import java.util.Enumeration;

/**
 * binds a url of a WSDL to the first SOAP port it describes; it publishes nothing.
 */
public final class WSDLRegistry implements IRegistry
{
  public IReference bind( String path, Class[] interfaces, Context context ) throws RegistryException
  {
    if( !XURL.hasProtocol( path ) && !path.startsWith( "file:" ) )
      return null;

    WSDL wsdl;

    try
    {
      wsdl = WSDLLoader.getWSDL( path );
    }
    catch( Exception exception )
    {
      throw new RegistryException( exception );
    }

    for( Enumeration services = wsdl.getServices(); services.hasMoreElements(); )
    {
      Port[] ports = ((Service) services.nextElement()).getPorts( SOAPPort.class );

      if( ports.length > 0 )
      {
        ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( ports[ 0 ].getEndpoint(), wsdl, context );

        if( reference == null )
          throw new RegistryException( "no transport for " + ports[ 0 ].getEndpoint() );

        return new SOAPReference( reference, wsdl, context );
      }
    }

    throw new RegistryException( path + " describes no SOAP port" );
  }

  public boolean publish( String path, Object object, Context context )
  {
    return false;
  }

  public boolean unpublish( String path )
  {
    return false;
  }
}
