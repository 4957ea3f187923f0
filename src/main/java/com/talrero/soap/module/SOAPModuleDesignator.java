/*
 * Base for patterns that select which module chain runs, each producing an ordered list of
 * designator strings and a partition that defaults to "default". The static create methods
 * construct a subclass and then call initialize so the designator fields are filled before the
 * object is returned; the last, most specific string serves as the designator and as toString.
 */
package com.talrero.soap.module;

import javax.xml.namespace.QName;

/**
 * Represents a pattern that 
 * determines when the SOAPModuleChain is executed.
 */

public abstract class SOAPModuleDesignator {

  private String partition = "default";
  private String designator;
  private String[] designators;
  public static final String TYPE_CLIENT = "client";
  public static final String TYPE_SERVER = "server";

protected SOAPModuleDesignator() {
	
}

protected SOAPModuleDesignator(String partition) {
  // A null partition keeps the default.
  if (partition != null) {
    this.partition = partition;
  }
}

/**
 * @return String
 */
public String getPartition() { return this.partition; }

/**
 * @return String
 */
public String getDesignator() { return this.designator; }

/**
 * @return designator
 */
public String toString() { return designator; }

String[] getDesignators() { return this.designators; }

private void initialize() {
  designators = createDesignators();
  // Relies on createDesignators returning at least one entry; an empty array makes the index -1
  // and throws here.
  designator = designators[designators.length - 1];
}
protected abstract String[] createDesignators();
public static SOAPModuleDesignator create(String wsdlURI, QName endpoint, QName operation) {
  SOAPModuleDesignator info = new ComplexSOAPModuleDesignator(wsdlURI, endpoint, operation);
  info.initialize();
  return info;
}
public static SOAPModuleDesignator create(String partition, String wsdlURI, QName endpoint, QName operation) {
  SOAPModuleDesignator info = new ComplexSOAPModuleDesignator(partition, wsdlURI, endpoint, operation);
  info.initialize();
  return info;
}
public static SOAPModuleDesignator create(String type, String name) {
  SOAPModuleDesignator info = new SimpleSOAPModuleDesignator(type, name);
  info.initialize();
  return info;
}
public static SOAPModuleDesignator create(String partition, String type, String name) {
  SOAPModuleDesignator info = new SimpleSOAPModuleDesignator(partition, type, name);
  info.initialize();
  return info;
}

}
