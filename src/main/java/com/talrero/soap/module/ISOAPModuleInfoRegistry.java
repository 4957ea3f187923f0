package com.talrero.soap.module;

/**
 * Developer defines SOAP modules using SOAPModuleInfo.  The SOAPModuleInfoRegistry stores all such definitions.
 * Such definitions are easy to register, de-register.
 *
 */

public interface ISOAPModuleInfoRegistry extends ISOAPModuleRegistry {

/**
 * Stores a definition; registering a name is done separately.
 */
public void add(SOAPModuleInfo moduleInfo);

public void remove(SOAPModuleInfo moduleInfo);

public SOAPModuleInfo[] getSOAPModuleInfos();

}
