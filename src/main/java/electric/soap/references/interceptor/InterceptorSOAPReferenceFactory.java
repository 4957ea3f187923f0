/*
 * Adds an interceptor reference, built with the proxy context, to each chain it is asked about.
 */
package electric.soap.references.interceptor;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * adds an interceptor reference to every chain.
 */
public final class InterceptorSOAPReferenceFactory implements ISOAPReferenceFactory
{
  public boolean newSOAPReference( Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext )
  {
    referenceChain.add( new InterceptorSOAPReference( proxyContext ) );
    // Returning false keeps the chain open, so later factories can still add their references and
    // the transport.
    return false;
  }
}
