/*
 * On each call, appends one JAXRPCReference, built from the proxy context, to the end of the
 * reference chain, and always returns false.
 */
package electric.jaxrpc.handler;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * JAXRPCReferenceFactory adds a JAXRPCReference to the reference chain.
 */
public class JAXRPCReferenceFactory implements ISOAPReferenceFactory{
    
    public boolean newSOAPReference( Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext ){
        JAXRPCReference reference = new JAXRPCReference( proxyContext );
        referenceChain.add( reference );
        return false;
    }
}
