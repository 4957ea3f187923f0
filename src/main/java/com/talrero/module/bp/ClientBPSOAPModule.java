package com.talrero.module.bp;

import com.talrero.soap.context.MessageExchangeContext;

import electric.util.log.Log;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Client side Basic Profile module: checks outgoing requests and adds a Basic Profile conformance claim to their
 * header, and checks incoming responses.
 */
public class ClientBPSOAPModule extends BPSOAPModule
{

	/**
	 * Intercept requests and check profile conformance. This is equivalent to handling outbound messages on the server
	 * side.
	 */
	public boolean handleRequest(MessageExchangeContext ctx)
	{
		SOAPMessage msg = null;
		try
		{
			// Outgoing request: checked and optionally stamped with a claim.
			msg = ctx.getRequest();
			return handleSender(msg, ctx);			
		}
		catch (SOAPException ex)
		{
			Log.logException(ex);
			// A failed check of an outgoing request is logged and the request is still sent.
			return true;
		}
	}

	/**
	 * Intercept reponses and check profile conformance. This is equivalent to handling inbound messages on the server
	 * side.
	 */
	public boolean handleResponse(MessageExchangeContext ctx)
	{
		SOAPMessage msg = null;
		try
		{
			msg = ctx.getResponse();
			// Incoming response: validated according to the configured claimConformance mode.
			return handleReceiver(msg, ctx);
		}
		catch (SOAPException ex)
		{
			Log.logException(ex);
			// Unlike requests, a response that cannot be checked stops processing.
			return false;
		}
	}
}
