/*
 * maps a SOAP request to its operation; OperationLookupFactories picks the kind.
 */
package electric.soap.local.handlers.service;

import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.wsdl.SOAPOperation;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * finds the operation a SOAP request calls.
 */
public interface IOperationLookup
{
  /**
   * a null result becomes a Client fault in ServiceHandler.
   */
  SOAPOperation getOperation( SOAPMessage message ) throws NoSuchMethodException, RemoteException, IOException, SOAPException;
}
