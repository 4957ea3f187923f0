package electric.soap.local.reference;

import electric.registry.local.LocalRegistry;
import electric.service.IService;
import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * ends a chain to an endpoint without a protocol, the path of a service published in this
 * process, with the local transport.
 */
public final class SOAPLocalTransportFactory implements ISOAPReferenceFactory
{
  public boolean newSOAPReference( Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext )
  {
    if( endpoint.getProtocol() != null || endpoint.getFile() == null )
      return false;

    Object service = LocalRegistry.get( endpoint.getFile() );

    if( !(service instanceof IService) )
      return false;

    referenceChain.add( new SOAPLocalTransport( endpoint, (IService) service ) );
    return true;
  }
}
