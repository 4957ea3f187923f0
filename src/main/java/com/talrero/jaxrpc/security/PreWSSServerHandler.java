/*
 * Server-side variant of PreWSSHandler, in the opposite direction to the client handler: incoming
 * requests are verified by handleInbound, and outgoing responses are secured by handleOutbound.
 */
package com.talrero.jaxrpc.security;

import javax.xml.rpc.handler.MessageContext;

public class PreWSSServerHandler extends PreWSSHandler
{
	
	public boolean handleRequest(MessageContext context)
	{
		// A false result or a thrown SOAPFaultException from handleInbound reaches the handler
		// chain unchanged.
		return handleInbound(context);
	}
	
	public boolean handleResponse(MessageContext context)
	{
		return handleOutbound(context);
	}
}
