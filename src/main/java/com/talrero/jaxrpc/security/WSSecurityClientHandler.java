/*
 * Client-side binding of WSSecurityHandler: outgoing requests pass through handleOutbound and
 * incoming responses through handleInbound.
 */
package com.talrero.jaxrpc.security;

import javax.xml.rpc.handler.MessageContext;

public class WSSecurityClientHandler extends WSSecurityHandler
{
	public WSSecurityClientHandler() {
	}


	public boolean handleRequest(MessageContext context)
	{
		return handleOutbound(context);
	}


	public boolean handleResponse(MessageContext context)
	{
		return handleInbound(context);
	}
}
