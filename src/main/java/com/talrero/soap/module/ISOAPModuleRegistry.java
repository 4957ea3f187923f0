package com.talrero.soap.module;

/**
 * Each SOAPModuleRegistry stores references of the modules and groups that are actively registered.
 * The inventory contains reference to modules that may be instantiated
 *
 */

public interface ISOAPModuleRegistry {

/**
 * Adds a module by name; getInventory supplies the definition behind it.
 */
public void add(String name);

public void addGroup(String groupName);

public void remove(String name);

public boolean contains(String name);

public String[] getSOAPModules();

public ISOAPModuleInventory getInventory();

}
