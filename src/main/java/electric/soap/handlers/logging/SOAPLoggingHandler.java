/*
 * Wraps the next handler in a SOAP handler chain: it logs each request before passing it on and
 * each response after the rest of the chain returns, both tagged with the endpoint taken from the
 * message context.
 */
package electric.soap.handlers.logging;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPMessage;
import electric.soap.handlers.chain.ChainedSOAPHandler;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.Log;

import java.rmi.RemoteException;

/**
 * Logs all soap messages in a handler chain
 */
public final class SOAPLoggingHandler extends ChainedSOAPHandler implements ISOAPConstants, IGLUELoggingConstants, IGLUEContextConstants
{
	/**
	 * Used only by toString, so this handler describes itself as the service whose messages it
	 * logs.
	 */
	private IService service;
	
	
	/**
	 * Constructor for SOAPLoggingHandler.
	 */
	public SOAPLoggingHandler( IService service, ISOAPHandler nextHandler )
	{
		super( nextHandler );
		this.service = service;
	}


	public String toString()
	{
		return service.toString();
	}


	public SOAPMessage handle( SOAPMessage request, Context messageContext ) throws RemoteException, SecurityException
	{
		// HTTPToSOAP stores the endpoint under this key before it runs the chain; if the key is
		// absent, string concatenation prints null.
		XURL endpoint = (XURL) messageContext.getProperty( "endpoint" );			
		
		if( Log.isLogging( SOAP_EVENT ) ) Log.log( SOAP_EVENT, "request for " + endpoint + "\n" + request + "\n" );
		// If the rest of the chain throws, the exception propagates and no response line is
		// logged.
		SOAPMessage response	= nextHandler.handle( request, messageContext );
		if( Log.isLogging( SOAP_EVENT ) ) Log.log( SOAP_EVENT, "response from " + endpoint + "\n" + response + "\n" );
		
		return response;
	}
}
