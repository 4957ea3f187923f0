/*
 * Keeps module infos and module groups in two tables keyed by name. addGroup also turns the group
 * into a SOAPModuleInfoList and stores it in the current repository's registry, under a client
 * designator when this is the application's client inventory and a server one otherwise. The
 * modules a group names must be added before the group, since the list is built once at that time.
 * removeGroup clears only the group table.
 */
package com.talrero.soap.module;

import electric.application.Applications;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * Default implementation of ISOAPModuleInventory utilized to manage server and client 
 * SOAPModule implementations and predefined module chains.
 */
public class SOAPModuleInventory implements ISOAPModuleInventory {
    private Hashtable modules = new Hashtable();
    private Hashtable moduleGroups = new Hashtable();
    
    public SOAPModuleInventory() {
    }

    /**
     * The order of the returned names follows Hashtable key enumeration and is not defined.
     */
    public String[] getAvailableSOAPModules() {
        Enumeration en = modules.keys();
        List list = new ArrayList();
        while (en.hasMoreElements()) {
            list.add(en.nextElement());
        }
        String[] availableSOAPModules = new String[list.size()];
        list.toArray(availableSOAPModules);
        return availableSOAPModules;
    }

    public boolean isAvailable(String soapModule) {
        if (soapModule == null) {
            return false;
        }
        return modules.containsKey(soapModule);
    }

    public SOAPModuleInfo get(String soapModule) {
        if (soapModule == null) {
            return null;
        }
        return (SOAPModuleInfo)modules.get(soapModule);
    }

    /**
     * A module with the same name replaces the earlier one, and a null name makes Hashtable throw
     * NullPointerException.
     */
    public void add(SOAPModuleInfo soapModuleInfo) throws Exception {
        if (soapModuleInfo == null) {
            return;
        }
        modules.put(soapModuleInfo.getName(),soapModuleInfo);
    }

    public void remove(String soapModule) {
        if (soapModule == null) {
            return;
        }
        modules.remove(soapModule);
    }

    public String[] getAvailableSOAPModuleGroups() {
        Enumeration en = moduleGroups.keys();
        List list = new ArrayList();
        while (en.hasMoreElements()) {
            list.add(en.nextElement());
        }
        String[] availableSOAPModuleGroups = new String[list.size()];
        list.toArray(availableSOAPModuleGroups);
        return availableSOAPModuleGroups;
    }

    public boolean isGroupAvailable(String soapModuleGroup) {
        if (soapModuleGroup == null) {
            return false;
        }
        return moduleGroups.containsKey(soapModuleGroup);
    }

    public SOAPModuleInfoGroup getGroup(String soapModuleGroup) {
        if (soapModuleGroup == null) {
            return null;
        }
        return (SOAPModuleInfoGroup)moduleGroups.get(soapModuleGroup);
    }

    public void addGroup(SOAPModuleInfoGroup soapModuleGroup) throws Exception {
        if (soapModuleGroup == null) {
            return;
        }
        moduleGroups.put(soapModuleGroup.getName(),soapModuleGroup);
        SOAPModuleDesignator designator = null;
        // The comparison is by identity, so any inventory that is not the application's client
        // inventory registers as server.
        if (this == SOAPModuleInventory.client()) {
          designator = SOAPModuleDesignator.create("client",soapModuleGroup.getName());
          setSOAPModuleInfoList(designator, soapModuleGroup, SOAPModuleInventory.client());
        } else {
          designator = SOAPModuleDesignator.create("server",soapModuleGroup.getName());
          // Module names are resolved from the application's server inventory rather than from
          // this instance.
          setSOAPModuleInfoList(designator, soapModuleGroup, SOAPModuleInventory.server());
        }
    }

    public void removeGroup(String soapModuleGroup) {
        if (soapModuleGroup == null) {
            return;
        }
        moduleGroups.remove(soapModuleGroup);
    }
    
    public static ISOAPModuleInventory client() {
      return Applications.getCurrentApplication().getClientSOAPModuleInventory();
    }
    
    public static ISOAPModuleInventory server() {
      return Applications.getCurrentApplication().getServerSOAPModuleInventory();
    }

    private void setSOAPModuleInfoList(SOAPModuleDesignator designator, SOAPModuleInfoGroup infoGroup, ISOAPModuleInventory inventory) throws Exception {
      String[] modules = infoGroup.getSOAPModules();
      SOAPModuleInfoList infoList = new SOAPModuleInfoList();
      SOAPModuleInfo moduleInfo = null;
      // Null names are skipped, and names with no module info are only logged.
      for (int i=0;i<modules.length;i++) {
        if (modules[i] != null) {
          moduleInfo = inventory.get(modules[i]);
          if (moduleInfo == null) {
            if(Log.isLogging(ILoggingConstants.CONFIG_EVENT))
              Log.log(ILoggingConstants.CONFIG_EVENT, "Unable to locate SOAP Module Info (" + modules[i] + ")");          
          } else {
            // Each group gets its own clone, and the group's properties are merged into it,
            // overriding keys with the same name.
            moduleInfo = (SOAPModuleInfo)moduleInfo.clone();
            moduleInfo.getProperties().putAll(infoGroup.getProperties());
            infoList.add(moduleInfo);
          }
        }
      }
      // Replaces any list stored earlier for the same designator.
      SOAPModuleRepo.current().get().setSOAPModuleInfoList(designator.getDesignator(), infoList);
    }
}
