/*
 * Server-side handler: a request runs through handleInbound for verification, authentication and
 * authorization, and a response runs through handleOutbound for signing and encryption.
 * SOAPFaultException and JAXRPCException pass through unchanged so the runtime sees the original
 * fault, and any other exception is printed and wrapped in a JAXRPCException.
 */
package com.talrero.jaxrpc.security;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * This class implements the major methods for wss security
 */
public class WSSecurityServerHandler
        extends WSSecurityHandler {
    /**
     * Any failure while reading the HandlerInfo is printed to standard output and rethrown as a
     * JAXRPCException.
     */
    public void init(HandlerInfo config) {
        try {
            super.init(config);
        }
        catch (Exception e) {
            System.out.println(
                    "WSSecurityServerHandler.init():exception = " + e);
            throw new JAXRPCException(e);
        }
    }


    /**
     * server side handling of the message context
     *
     *
     * @param context
     *
     * @return
     */
    public boolean handleRequest(MessageContext context) {
        // Returns false only when the security context lookup fails; returns true when the message
        // is accepted or skipped.
        try {
            return handleInbound(context);
        }
        catch (SOAPFaultException sfe) {
            throw sfe;
        }
        catch (JAXRPCException jre) {
            throw jre;
        }
        catch (Exception e) {
            System.out.println(
                    "WSSecurityServerHandler.handleRequest():exception = " +
                            e);
            throw new JAXRPCException(e);
        }
    }


    /**
     * server side handling of the message context
     *
     *
     * @param context
     *
     * @return
     */
    public boolean handleResponse(MessageContext context) {
        // Secures the outgoing response with the same WSSContext lookup that handleRequest uses on
        // the way in.
        try {
            return handleOutbound(context);
        }
        catch (SOAPFaultException sfe) {
            throw sfe;
        }
        catch (JAXRPCException jre) {
            throw jre;
        }
        catch (Exception e) {
            System.out.println(
                    "WSSecurityServerHandler.handleRequest():exception = " +
                            e);
            throw new JAXRPCException(e);
        }
    }

}
