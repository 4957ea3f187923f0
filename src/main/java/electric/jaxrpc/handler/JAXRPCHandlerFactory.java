/*
 * Creates a JAXRPCHandler for each requested service and places the JAX-RPC handler chain in front
 * of the given next SOAP handler.
 */
package electric.jaxrpc.handler;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.handlers.ISOAPHandlerFactory;

public class JAXRPCHandlerFactory implements ISOAPHandlerFactory{

	public ISOAPHandler newSOAPHandler( IService service,  ISOAPHandler next )
    {
		return new JAXRPCHandler( next, service );
	}
}
