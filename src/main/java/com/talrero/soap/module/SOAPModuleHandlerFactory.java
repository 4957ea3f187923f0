/*
 * Builds a module handler for each service that has a WSDL and returns null for services without
 * one.
 */
package com.talrero.soap.module;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.soap.handlers.ISOAPHandlerFactory;

public class SOAPModuleHandlerFactory implements ISOAPHandlerFactory {
    
    
    public ISOAPHandler newSOAPHandler(IService service, ISOAPHandler next) {
        if (service.getWSDL()==null) {
            return null;
        }
        return new SOAPModuleHandler(next, service);
    }

}
