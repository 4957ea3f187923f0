package electric.soap;

import electric.util.Context;

import java.rmi.RemoteException;

/**
 * handles a SOAP request and returns the response, or null for a one-way call.
 */
public interface ISOAPHandler
{
  SOAPMessage handle( SOAPMessage request, Context messageContext ) throws RemoteException, SecurityException;
}
