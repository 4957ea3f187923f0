/*
 * Maps designator strings to module info lists, with an optional parent registry.
 * getSOAPModuleInfoList falls back through the parent chain when a designator is missing locally,
 * while getSOAPModuleInfoList2 looks only at this registry.
 */
package com.talrero.soap.module;

import java.util.Hashtable;

/**
 * This class encapsulates a registry of SOAPModuleInfoLists.
 */

public class SOAPModuleInfoListRegistry   {
  private Hashtable smcd2SOAPModuleInfoList = new Hashtable();
  /**
   * Null means that lookups stop at this registry.
   */
  private SOAPModuleInfoListRegistry parent;
  
  SOAPModuleInfoListRegistry() {}
  
  SOAPModuleInfoList getSOAPModuleInfoList(String soapModuleChainDesignator) {
    if (smcd2SOAPModuleInfoList.containsKey(soapModuleChainDesignator)) {
      return (SOAPModuleInfoList)smcd2SOAPModuleInfoList.get(soapModuleChainDesignator);
    } else if (parent!=null) {
      return parent.getSOAPModuleInfoList(soapModuleChainDesignator);
    }
    return null;
  }
  
  public void setSOAPModuleInfoList(String soapModuleChainDesignator, SOAPModuleInfoList soapModuleInfoList) {
      // Replaces any list already stored under the same designator.
      smcd2SOAPModuleInfoList.put(soapModuleChainDesignator,soapModuleInfoList);
  }

  void setParent(SOAPModuleInfoListRegistry parent) {
    this.parent = parent;
  }
  
  SOAPModuleInfoList getSOAPModuleInfoList2(String soapModuleChainDesignator) {
    if (smcd2SOAPModuleInfoList.containsKey(soapModuleChainDesignator)) {
      return (SOAPModuleInfoList)smcd2SOAPModuleInfoList.get(soapModuleChainDesignator);
    } else {
      return null;
    }
  }
}
