package com.talrero.soap.module;

import electric.soap.references.ISOAPReferenceFactory;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.util.Vector;

/**
 * Factory that adds a module-running reference for every proxy built through it.
 */
public class SOAPModuleReferenceFactory implements ISOAPReferenceFactory {

  /**
   * Appends a new SOAPModuleReference to the reference chain.
   *
   * @param   referenceChain  the chain to append the reference to
   * @param   endpoint        the endpoint
   * @param   wsdl            the WSDL of the service
   * @param   proxyContext    the context passed to the new reference
   * @return  always false
   */
  public boolean newSOAPReference(Vector referenceChain, XURL endpoint, WSDL wsdl, Context proxyContext) {
    SOAPModuleReference reference  = new SOAPModuleReference(proxyContext);
    referenceChain.add(reference);
    // Returning false lets the factory chain go on adding further references after this one.
    return false;
  }
}
