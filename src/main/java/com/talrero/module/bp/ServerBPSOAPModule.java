package com.talrero.module.bp;

import com.talrero.soap.context.MessageExchangeContext;

import electric.util.log.Log;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Server side Basic Profile module: validates incoming requests and checks, and may stamp,
 * outgoing responses.
 */
public class ServerBPSOAPModule extends BPSOAPModule
{

	/**
	 * Intercept requests and check profile conformance. This is equivalent to handling inbound message on the client
	 * side.
	 */
	public boolean handleRequest(MessageExchangeContext ctx)
	{
		SOAPMessage msg = null;
		try
		{
			msg = ctx.getRequest();
			return handleReceiver(msg, ctx);
		}
		catch (SOAPException ex)
		{
			Log.logException(ex);
			// An incoming request that cannot be read stops processing.
			return false;
		}
	}

	/**
	 * Intercept reponses and check profile conformance. This is equivalent to handling outbound messages on the client
	 * side.
	 */
	public boolean handleResponse(MessageExchangeContext ctx)
	{
		SOAPMessage msg = null;
		try
		{
			msg = ctx.getResponse();
			return handleSender(msg, ctx);
		}
		catch (SOAPException ex)
		{
			Log.logException(ex);
			// Unlike the client request path, a failure checking an outgoing response stops
			// processing.
			return false;
		}
	}

}
