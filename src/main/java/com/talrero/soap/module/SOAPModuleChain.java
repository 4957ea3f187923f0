package com.talrero.soap.module;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

/**
 * SOAPModuleChain represents a chain of SOAPModules that are group together to form a chain.
 */

public class SOAPModuleChain {

  private List modules = new ArrayList();
  private List roles = new ArrayList();
  /**
   * A set, so headers understood by several modules count once.
   */
  private Set understandHeaders = new HashSet();
  private static SOAPModuleComparator comparator = new SOAPModuleComparator();

protected SOAPModuleChain() {}

/**
 * Add a single <p>SOAPModule</p> to the <p>SOAPModuleChain</p>
 * @param module
 */
protected void add(ISOAPModule module) {
  if (module == null) { return; }
  // Duplicate check uses equals; a repeat add leaves roles and headers unchanged.
  if (modules.contains(module)) { return; }
  this.modules.add(module);
  // Roles are a list, so the same role from two modules appears twice.
  add(module.getRoles(), roles);
  add(module.getUnderstandHeaders(), understandHeaders);
}

/**
 * Add the <p>SOAPModules</p> into the <p>SOAPModuleChain</p>
 * @param modules
 */
protected void add(ISOAPModule[] modules) {
  // A null array throws NullPointerException; null elements are skipped.
  for (int i = 0; i < modules.length; i++) {
    add(modules[i]);
  }
}

/**
 * Returns the modules in order of invocation [ascending priority]
 * @return modules
 */
protected ISOAPModule[] getModules() {
  // Sorts the stored list in place; equal priorities keep insertion order because the sort is
  // stable.
  Collections.sort(this.modules, comparator);
  ISOAPModule[] soapModules = new ISOAPModule[this.modules.size()];
  this.modules.toArray(soapModules);
  return soapModules;
}

/**
 * Returns the number of modules in the chain
 * @return size
 */
protected int size() {
  return modules.size();
}

/**
 * Does the <p>SOAPModuleChain</p> understand the given header?
 * @return boolean
 */
protected boolean canUnderstand(QName header) {
  return understandHeaders.contains(header);
}

/**
 * Request the <p>SOAPModuleChain</p> roles
 * @return roles
 */
protected String[] getRoles() {
  String[] soapRoles = new String[roles.size()];
  roles.toArray(soapRoles);
  return soapRoles;
}

private void add(Object[] members, Collection col) {
  // A null array from a module adds nothing.
  if (members == null) { return; }
  for (int i = 0; i < members.length; i++) {
    col.add(members[i]);
  }
}

}
