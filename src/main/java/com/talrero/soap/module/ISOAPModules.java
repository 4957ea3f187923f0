package com.talrero.soap.module;

/**
 * Any SOAP Service will implement this interface.
 * This means that for a given service, we can request the ISOAPModuleDescription
 *
 */

public interface ISOAPModules {

  /**
   * Lets a service's module configuration be queried.
   */
  public ISOAPModuleDescription getDescription();

}
