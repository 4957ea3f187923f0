/*
 * Client-side variant of PreWSSHandler: each outgoing request is secured through handleOutbound,
 * and each incoming response is checked through handleInbound.
 */
package com.talrero.jaxrpc.security;

import javax.xml.rpc.handler.MessageContext;

public class PreWSSClientHandler extends PreWSSHandler
{
	public boolean handleRequest(MessageContext context)
	{
		return handleOutbound(context);
	}
	
	
	public boolean handleResponse(MessageContext context)
	{
		return handleInbound(context);
	}
}
