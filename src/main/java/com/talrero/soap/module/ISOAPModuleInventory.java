/*
 * Contract for a by-name catalogue of SOAP module definitions and named module groups, with
 * lookup, availability checks, addition and removal for each kind.
 */
package com.talrero.soap.module;

public interface ISOAPModuleInventory {

public String[] getAvailableSOAPModules();
public boolean isAvailable(String name);
public SOAPModuleInfo get(String name);
public void add(SOAPModuleInfo moduleInfo) throws Exception;
public void remove(String name);

public String[] getAvailableSOAPModuleGroups();
public boolean isGroupAvailable(String name);
public SOAPModuleInfoGroup getGroup(String name);
public void addGroup(SOAPModuleInfoGroup groupInfo) throws Exception;
public void removeGroup(String name);

}
