/*
 * Builds client-side designator strings from a WSDL URI, an endpoint and an operation, each string
 * extending an earlier one so the list runs from broadest to most specific. The base class factory
 * constructs it and then calls createDesignators once through initialize, and the last entry
 * becomes the single designator.
 */
package com.talrero.soap.module;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * The ComplexSOAPModuleDesignator is a SOAPModuleDesignator with more Attributes.
 */

class ComplexSOAPModuleDesignator extends SOAPModuleDesignator {

  private String wsdlURI;
  private QName endpoint;
  private QName operation;

protected ComplexSOAPModuleDesignator(String partition, String wsdlURI, QName endpoint, QName operation) {

  super(partition);
  this.wsdlURI = wsdlURI;
  this.endpoint = endpoint;
  this.operation = operation;

}

/**
 * A null partition reaches the base constructor, which then keeps its default.
 */
protected ComplexSOAPModuleDesignator(String wsdlURI, QName endpoint, QName operation) {

  this(null, wsdlURI, endpoint, operation);

}

/**
 * @return String
 */
public String getWSDLURI() { return this.wsdlURI; }

/**
 * @return QName
 */
public QName getEndPoint() { return this.endpoint; }

/**
 * @return QName
 */
public QName getOperation() { return this.operation; }

/**
 * Create all types of scope designators
 * @return String[]
 */
protected String[] createDesignators() {

  List list = new ArrayList();
  String str = "(type=client)";
  list.add(str);
  
  // Without a WSDL URI the endpoint and operation are ignored, and the only designator is
  // (type=client).
  if (this.wsdlURI != null) {
    StringBuffer buf = new StringBuffer();
    synchronized (buf) {
      buf.append(str);
      buf.append("(wsdlURI=");
      buf.append(this.wsdlURI);
      buf.append(')');
    }
    str = buf.toString();
    list.add(str);
    
    if (this.endpoint != null) {
      buf = new StringBuffer();
      synchronized (buf) {
        buf.append(str);
        buf.append("(endpoint=");
        buf.append(this.endpoint.getNamespaceURI());
        buf.append('#');
        buf.append(this.endpoint.getLocalPart());
        buf.append(')');
      }
      str = buf.toString();
      list.add(str);
    }
    // The operation is appended to the endpoint string if one was built, otherwise to the WSDL
    // string; for example wsdlURI a.wsdl, no endpoint and operation ns/op give (type=client),
    // (type=client)(wsdlURI=a.wsdl) and (type=client)(wsdlURI=a.wsdl)(operation=ns#op).
    if (this.operation != null) {
      buf = new StringBuffer();
      synchronized (buf) {
        buf.append(str);
        buf.append("(operation=");
        buf.append(this.operation.getNamespaceURI());
        buf.append('#');
        buf.append(this.operation.getLocalPart());
        buf.append(')');
      }
      list.add(buf.toString());
    }
  }
  
  String[] designators = new String[list.size()];
  list.toArray(designators);
  return designators;

}

}
