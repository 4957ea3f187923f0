/*
 * Shared names and values for SOAP module configuration: string keys, the class that wraps JAX-RPC
 * handlers, and the priority value for it.
 */
package com.talrero.soap.module;

import com.talrero.soap.jaxrpc.JAXRPCModule;

/**
 * Define constants for SOAP modules.
 *
 */

public interface ISOAPModuleConstants {

  public final static String DEFAULT = "default";  
  public static final String INTERNAL_CONTEXT = "internalContext";  
  public static final String SOAP_MODULE_GROUP = "soapModuleGroup";
  public static final String SOAP_MODULE_DESIGNATOR = "soapModuleDesignator";
  public static final String CLIENT_SOAP_MODULE_REGISTRY = "clientSOAPModuleRegistry";
  public static final String SERVER_SOAP_MODULE_REGISTRY = "serverSOAPModuleRegistry";
  public static final Class JAX_RPC_MODULE = JAXRPCModule.class;
  /**
   * Module chains sort by ascending priority, so a module at 9000 runs after any with a lower
   * value.
   */
  public static final double JAX_RPC_PRIORITY = 9000d;

}
