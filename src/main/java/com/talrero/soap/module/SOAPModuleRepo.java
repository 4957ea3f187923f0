/*
 * Maps partition names to registries of module lists and turns a designator into a chain of module
 * implementations. A registry under "default" is created along with the repository, and every
 * registry registered later gets it as parent. A partition with no registry resolves to the
 * default one. getSOAPModuleChain gathers the lists that match each of the designator's
 * expressions and concatenates their modules in that order, while the strict variant uses a single
 * expression.
 */
package com.talrero.soap.module;

import electric.application.Applications;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class SOAPModuleRepo {
  private static String DEFAULT = "default";

  private Hashtable partition2SOAPModuleInfoListRegistry;

  private SOAPModuleInfoListRegistry defaultSOAPModuleInfoListRegistry = new SOAPModuleInfoListRegistry();

  public SOAPModuleRepo() {
    partition2SOAPModuleInfoListRegistry = new Hashtable();
    partition2SOAPModuleInfoListRegistry.put(DEFAULT, defaultSOAPModuleInfoListRegistry);
  }

  public static SOAPModuleRepo current() {
    // The repository belongs to the current application, so each application keeps its own
    // partitions.
    return Applications.getCurrentApplication().getSOAPModuleRepo();
  }

  public void register(String partition, SOAPModuleInfoListRegistry registry) {
    // ensure the registry here, such that it knows to look to
    // the default registry if no match is found
    registry.setParent(defaultSOAPModuleInfoListRegistry);
    // Registering under a partition name that already exists replaces its registry.
    partition2SOAPModuleInfoListRegistry.put(partition, registry);
  }

  public void unregister(String partition) {
    partition2SOAPModuleInfoListRegistry.remove(partition);
  }

  public SOAPModuleInfoListRegistry get() {
    return (SOAPModuleInfoListRegistry)partition2SOAPModuleInfoListRegistry.get(DEFAULT);
  }

  private SOAPModuleInfoListRegistry get(String partition) {
    SOAPModuleInfoListRegistry registries = (SOAPModuleInfoListRegistry)partition2SOAPModuleInfoListRegistry.get(partition);
    // fall back to DEFAULT if the partition's registry is not found
    if (registries == null) {
      registries = get();
    }
    return registries;
  }

  SOAPModuleChain getSOAPModuleChain(SOAPModuleDesignator soapModuleDesignator) {
    if (soapModuleDesignator == null) {
      return null;
    }

    // An unknown partition uses the default registry rather than failing.
    SOAPModuleInfoListRegistry registry = get(soapModuleDesignator.getPartition());
    SOAPModuleInfoList soapModuleInfoList = null;
    String[] expressions = soapModuleDesignator.getDesignators();
    List sequence = new ArrayList();

    // first find all the matching ones
    for (int i = 0; i < expressions.length; i++) {
      soapModuleInfoList = registry.getSOAPModuleInfoList(expressions[i]);
      if (soapModuleInfoList != null) {
        sequence.add(soapModuleInfoList);
      }
    }

    // If no expression matches, the chain is returned empty, not null; null comes only from a null
    // designator.
    SOAPModuleChain soapModuleChain = new SOAPModuleChain();

    // add the matching chains in
    Iterator iterator = sequence.iterator();
    while (iterator.hasNext()) {
      // Modules are appended list by list, in the order of the expressions that matched.
      add(((SOAPModuleInfoList)iterator.next()).getSOAPModuleImpls(),
        soapModuleChain);
    }

    return soapModuleChain;
  }

  // look for an exact match only
  SOAPModuleChain getSOAPModuleChainStrict(SOAPModuleDesignator soapModuleDesignator) {
    if (soapModuleDesignator == null) {
      return null;
    }

    SOAPModuleInfoListRegistry registry = get(soapModuleDesignator.getPartition());
    SOAPModuleInfoList soapModuleInfoList = null;
    soapModuleInfoList = registry.getSOAPModuleInfoList(soapModuleDesignator.getDesignator());
    // Unlike the method above, a missing or empty match yields null rather than an empty chain.
    if (soapModuleInfoList == null || soapModuleInfoList.size() < 1) {
      return null;
    }

    SOAPModuleChain soapModuleChain = new SOAPModuleChain();
    add(soapModuleInfoList.getSOAPModuleImpls(), soapModuleChain);
    return soapModuleChain;
  }

  private void add(ISOAPModule[] modules, SOAPModuleChain chain) {
    for (int i = 0; i < modules.length; i++) {
      chain.add(modules[i]);
    }
  }
}
