package com.talrero.soap.module;

/**
 * Represents a description of the configuration of SOAP modules as per SOAP 1.2, its associated specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP 1.2 Abstract Feature Description.)
 */

public interface ISOAPModuleDescription {

/**
 * Returns  all the SOAPModules that are present
 * @return soapModules
 */
public ISOAPModule[] getSOAPModules();

/**
 * Returns all SOAPModules for the given operation
 * @return soapModules
 */
public ISOAPModule[] getSOAPModules(String operation);

}
