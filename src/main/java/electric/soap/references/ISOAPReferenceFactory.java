package electric.soap.references;

import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * adds its references to a reference chain being built.
 */
public interface ISOAPReferenceFactory
{
  /**
   * @param referenceChain the references so far, in calling order
   * @return true if the chain is complete, ending in a transport
   */
  boolean newSOAPReference( Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext );
}
