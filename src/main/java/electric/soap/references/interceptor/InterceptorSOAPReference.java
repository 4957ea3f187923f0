/*
 * Wraps the next reference in a chain. Outbound request interceptors run before the request is
 * forwarded, and inbound response interceptors run after a response comes back. Response headers
 * are then checked. WSDL and endpoint queries are delegated unchanged to the next reference.
 */
package electric.soap.references.interceptor;

import electric.glue.IGLUEContextConstants;
import electric.glue.context.ThreadContext;
import electric.soap.SOAPMessage;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.soap.util.SOAPHeaders;
import electric.soap.util.SOAPInterceptors;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

public class InterceptorSOAPReference extends ChainedSOAPReference implements IGLUEContextConstants
{
  // instance
  
  private Context proxyContext;
  
  public InterceptorSOAPReference( Context proxyContext )
  {
    this.proxyContext = proxyContext;
  }
  
	@Override
	public String toString()
	{
    return "InterceptorSOAPReference( nextReference="+ getNextReference() +" )";
	}
	
  @Override
  public SOAPMessage handle( SOAPMessage request, Context messageContext ) throws RemoteException, SecurityException
  {
    try
    {
      // Interceptors are looked up by this property name using both the proxy's context and the
      // per-message context.
      SOAPInterceptors.callInterceptors( proxyContext, messageContext, "outboundSoapRequestInterceptor", request );
      
      SOAPMessage response = nextReference.handle( request, messageContext );
      
      // A one-way call skips the inbound interceptors and the header check.
      if( response == null ) //a one-way call
        return response;
      
      SOAPInterceptors.callInterceptors( proxyContext, messageContext, "inboundSoapResponseInterceptor", response );
      
      SOAPHeaders.checkHeaders( response, messageContext );
      
      return response;
    }
    finally
    {
      // Runs on success and on failure, so the "interceptorContext" thread property is cleared
      // after every call.
      ThreadContext.removeProperty( "interceptorContext" );
    }
  }
  
  @Override
  public WSDL getWSDL()
  {
    return nextReference.getWSDL();
  }
  
  @Override
  public XURL getEndpoint()
  {
    return nextReference.getEndpoint();
  }
}
