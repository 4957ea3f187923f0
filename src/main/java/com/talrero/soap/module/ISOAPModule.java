package com.talrero.soap.module;

import com.talrero.soap.context.MessageExchangeContext;
import com.talrero.soap.feature.ISOAPFeature;

import javax.xml.namespace.QName;

/**
 * Represents a SOAP module, as per SOAP 1.2, its associated
 * specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP 1.2 Abstract Feature Description.)
 */

public interface ISOAPModule extends ISOAPFeature {

public void init(SOAPModuleInfo moduleInfo);
/**
 * Lower values run earlier in a chain.
 */
public double getPriority();
public String[] getRoles();
/**
 * May return null; a chain then adds no headers for this module.
 */
public QName[] getUnderstandHeaders();
public boolean handleRequest(MessageExchangeContext context) throws SOAPModuleException;
public boolean handleResponse(MessageExchangeContext context) throws SOAPModuleException;
public boolean handleFault(MessageExchangeContext context) throws SOAPModuleException;
}
