package electric.soap.references;

import electric.soap.ISOAPHandler;
import electric.util.XURL;
import electric.wsdl.WSDL;

/**
 * a client-side SOAP handler that sends requests towards an endpoint.
 */
public interface ISOAPReference extends ISOAPHandler
{
  WSDL getWSDL();

  XURL getEndpoint();
}
