package com.talrero.soap.module;

import com.talrero.soap.feature.SOAPFeature;

import javax.xml.namespace.QName;

/**
 * Represents a SOAP module, as per SOAP 1.2, its associated specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP 1.2 Abstract Feature Description.)
 */

public abstract class SOAPModule extends SOAPFeature implements ISOAPModule {

  private double priority;
  private String[] roles;
  private QName[] understandHeaders;

public void init(SOAPModuleInfo moduleInfo) {

  // Sets name, required flag and properties before priority and roles.
  super.init(moduleInfo);
  this.priority = moduleInfo.getPriority();
  // Roles are kept by reference; understand headers are set only by subclasses.
  this.roles = moduleInfo.getRoles();

}

/**
 * @return double
 */
public double getPriority() { return this.priority; }

/**
 * @return String[]
 */
public String[] getRoles() { return this.roles; }

/**
 * Request list of headers that the <p>SOAPModule</p> understands.
 * @return headers
 */
public QName[] getUnderstandHeaders() { return this.understandHeaders; }

protected void setUnderstandHeaders(QName[] understandHeaders) { this.understandHeaders = understandHeaders; }

}
