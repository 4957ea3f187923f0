package com.talrero.soap.module;

import java.util.Map;

/**
 * Represents a description of the configuration of SOAP modules as per SOAP 1.2, its associated specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP 1.2 Abstract Feature Description.)

SOAPModuleDescription allows us to query the configuration of the SOAPModules that are deployed.  This is similiar to what Java Reflection does for class member functions.
 */

public class SOAPModuleDescription implements ISOAPModuleDescription {

  private ISOAPModule[] modules;
  private Map operations;

  /**
   * Both are kept by reference; the operations map must hold ISOAPModule arrays.
   */
  protected SOAPModuleDescription(ISOAPModule[] modules, Map operations) {

    this.modules = modules;
    this.operations = operations;

  }

/**
 * Returns all the SOAPModules that are present
 * @return soapModules
 */
public ISOAPModule[] getSOAPModules() { return this.modules; }

/**
 * Returns all SOAPModules for the given operation
 * @return soapModules
 */
public ISOAPModule[] getSOAPModules(String operation) { return (ISOAPModule[])operations.get(operation); }

}
