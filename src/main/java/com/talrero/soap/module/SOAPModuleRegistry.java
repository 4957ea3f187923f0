/*
 * Holds a list of SOAP module entries with no duplicates and lets callers add, remove and test
 * them by name through an inventory that maps names and group names to entries. Nulls and any
 * names or groups the inventory does not know are ignored without error.
 */
package com.talrero.soap.module;

import java.util.Enumeration;

public class SOAPModuleRegistry extends SOAPModuleInfoList
              implements ISOAPModuleInfoRegistry
{
  ISOAPModuleInventory inventory;

  public SOAPModuleRegistry(ISOAPModuleInventory inventory) {
    this.inventory = inventory;
  }

  public void add(String soapModule) {
    if (soapModule == null) {
      return;
    }
    // The name is resolved through the inventory, and the add called below is the overload that
    // skips entries already present.
    SOAPModuleInfo moduleInfo = inventory.get(soapModule);
    if (moduleInfo != null) {
      add(moduleInfo);
    }
  }

  public void addGroup(String soapModuleGroup) {
    if (soapModuleGroup == null) {
      return;
    }
    SOAPModuleInfoGroup moduleInfoGroup = inventory.getGroup(soapModuleGroup);
    if (moduleInfoGroup == null) {
      return;
    }
    // Each member is added by name, so members already present or unknown to the inventory are
    // skipped without stopping the loop.
    String[] modules = moduleInfoGroup.getSOAPModules();
    for( int i = 0; i < modules.length; i++ ) {
      add(modules[i]);
    }
  }

  public void remove(String soapModule) {
    if (soapModule == null) {
      return;
    }
    SOAPModuleInfo moduleInfo = inventory.get(soapModule);
    if (moduleInfo != null) {
      remove(moduleInfo);
    }
  }

  public boolean contains(String soapModule) {
    if (soapModule == null) {
      return false;
    }
    SOAPModuleInfo moduleInfo = inventory.get(soapModule);
    if (moduleInfo != null) {
      return contains(moduleInfo);
    }
    return false;
  }

  public String[] getSOAPModules() {
    // The array is sized from size() before enumerating, and names come out in the list's
    // enumeration order.
    String[] soapModules = new String[size()];
    Enumeration en = elements();
    int i = 0;
    while (en.hasMoreElements()) {
      soapModules[i++] = ((SOAPModuleInfo)en.nextElement()).getName();
    }
    return soapModules;
  }

  public ISOAPModuleInventory getInventory() {
    return inventory;
  }

  public void add(SOAPModuleInfo soapModuleInfo) {
    if (soapModuleInfo == null) {
      return;
    }
    // This duplicate check keeps each entry once even when it arrives through several groups.
    if (contains(soapModuleInfo)) {
      return;
    } else {
      super.add(soapModuleInfo);
    }
  }

  public void remove(SOAPModuleInfo soapModuleInfo) {
    if (soapModuleInfo == null) {
      return;
    }
    if (contains(soapModuleInfo)) {
      super.remove(soapModuleInfo);
    }
  }

  public SOAPModuleInfo[] getSOAPModuleInfos() {
    SOAPModuleInfo[] moduleInfos = new SOAPModuleInfo[size()];
    toArray(moduleInfos);
    return moduleInfos;
  }
}
