/*
 * Acts as an in-process SOAP reference that hands a request straight to a local service's
 * server-side handler chain instead of sending it over a transport. The context class loader is
 * switched to the service's own loader, when it has one, around both WSDL retrieval and request
 * handling. It always ends a reference chain: next() is always null and setNext has no effect.
 */
package electric.soap.local.reference;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.classloader.ClassLoaders;
import electric.util.classloader.IHasClassLoader;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

public class SOAPLocalTransport implements ISOAPReference
{
  // instance
  
  private XURL endpoint;
  private IService service;
  
  public SOAPLocalTransport( XURL endpoint, IService service )
  {
    this.endpoint = endpoint;
    this.service = service;
  }
  
  public IService getService()
  {
    return service;
  }
  
  @Override
  public WSDL getWSDL()
  {
    // The caller's loader is saved so it can be reinstated once the service has produced its WSDL.
    ClassLoader cl = ClassLoaders.getContextClassLoader();
    
    if( service instanceof IHasClassLoader )
      ClassLoaders.setContextClassLoader( ((IHasClassLoader)service).getClassLoader() );

    WSDL wsdl;

    try
    {
      wsdl = service.getWSDL();
    }
    finally
    {
      ClassLoaders.setContextClassLoader( cl );
    }
    
    return wsdl;
  }
  
  @Override
  public XURL getEndpoint()
  {
    return endpoint;
  }
  
  public ISOAPReference next()
  {
    return null;
  }
  
  public void setNext( ISOAPReference reference )
  { }
  
  @Override
  public SOAPMessage handle( SOAPMessage soapRequest, Context messageContext )
    throws RemoteException, SecurityException
  {
    // The handler chain is obtained for the service on every call.
    ISOAPHandler handlerChain = SOAPHandlerFactories.getSOAPHandlerChain( service );
    
    ClassLoader cl = ClassLoaders.getContextClassLoader();
    
    if( service instanceof IHasClassLoader )
      ClassLoaders.setContextClassLoader( ((IHasClassLoader)service).getClassLoader() );

    // The caller's messageContext is not passed to the server side. The handler chain sees only a
    // new context holding this transport's endpoint.
    Context serverMessageContext = new Context(); //fresh calling context
    serverMessageContext.setProperty( "endpoint", endpoint );

    SOAPMessage message;

    try
    {
      message = handlerChain.handle( soapRequest, serverMessageContext );
    }
    finally
    {
      ClassLoaders.setContextClassLoader( cl );
    }
    
    return message;
  }
}
