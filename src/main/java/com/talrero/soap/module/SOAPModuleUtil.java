/*
 * Provides two helpers for the module code: one extends a chain with modules from registries
 * stored in the application context and in a given context, and the other tells whether a class is
 * a JAX-RPC handler.
 */
package com.talrero.soap.module;

import electric.util.Context;

import javax.xml.rpc.handler.Handler;

class SOAPModuleUtil {

  static SOAPModuleChain augmentModuleChain(SOAPModuleChain soapModuleChain, Context context, String propertyName) {
    SOAPModuleChain chain = soapModuleChain;
    SOAPModuleRegistry registry = (SOAPModuleRegistry)Context.application().getProperty(propertyName);

    if (registry != null) {
      if (chain == null) {
        chain = new SOAPModuleChain();
      }
      // Application-wide modules go after any already in the chain, and context-level ones after
      // those. A chain is created only when a registry exists, so null comes back when there is
      // neither chain nor registry.
      chain.add(registry.getSOAPModuleImpls());
    }

    registry = (SOAPModuleRegistry)context.getProperty(propertyName);

    if( registry != null ) {
      if( chain == null )
        chain = new SOAPModuleChain();
      chain.add(registry.getSOAPModuleImpls());
    }

    return chain;
  }

  static boolean isJAXRPC(Class clazz) {
    return (Handler.class.isAssignableFrom(clazz) );
  }
}
