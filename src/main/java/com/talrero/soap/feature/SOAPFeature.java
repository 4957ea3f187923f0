package com.talrero.soap.feature;

import com.talrero.soap.declaration.Declaration;
import com.talrero.soap.declaration.IDeclaration;
import com.talrero.soap.declaration.PropertyDeclaration;

import electric.service.IService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Represents a feature, as per SOAP 1.2, its associated specifications (for example,
 * SOAP 1.2 Message Exchange Patterns,
 * SOAP 1.2 Abstract Feature Description.)
 */

public abstract class SOAPFeature implements ISOAPFeature {

  private String name;
  private String uri;
  private boolean required;
  private Map properties = new HashMap();
  private List declarations = new ArrayList();
  private IService targetService;

/**
 * Initialize the <p>SOAPFeature</p> from the given featureInfo
 */
public void init(SOAPFeatureInfo featureInfo) {

  // A null featureInfo fails here with a NullPointerException.
  name = featureInfo.getName();
  required = featureInfo.getRequired();

  // Copy the values of property declarations into the properties
  Iterator iterator = declarations.iterator();
  Declaration decl = null;
  PropertyDeclaration propertyDecl = null;
  // This local shadows the name field, so the field set above is unaffected by the loop.
  String name = null;
  Object value = null;
  while (iterator.hasNext()) {
    // Every declaration must be a Declaration subclass or this cast throws ClassCastException.
    decl = (Declaration) iterator.next(); 
    if (decl instanceof PropertyDeclaration) {
      propertyDecl = (PropertyDeclaration) decl;
      name = propertyDecl.getName();
      value = propertyDecl.getValue();
      // A later declaration with the same name overwrites an earlier value; null values are stored
      // too.
      properties.put(name, value);
    }
  }

  // Load any properties from the featureInfo
  Map featureProps = featureInfo.getProperties();
  if (featureProps != null) {
    // Runs after the declaration values, so featureInfo properties win on a name clash.
    properties.putAll(featureProps);
  }

}

/**
 * Request the name of the <p>SOAPFeature</p>
 */
public String getName() { return this.name; }

/**
 * Request the URI for the <p>SOAPFeature</p>
 */
public String getURI() { return this.uri; }

protected void setURI(String uri) { this.uri = uri; }

/**
 * Request is the <p>SOAPFeature</p> required [true = required; false = optional]?
 * @return required
 */
public boolean isRequired() { return this.required; }

/**
 * Set is the <p>SOAPFeature</p> required [true = required; false = optional]?
 * @param required
 */
public void setRequired(boolean required) { this.required = required; }

/**
 * This attribute identifies the target SOAP service of the invocation.
 */
public IService getTargetService() { return this.targetService; }

protected void setTargetService(IService targetService) { this.targetService = targetService; }
 
/**
 * Retrieve the value of the given property
 */
public Object getProperty(String name) { return properties.get(name); }

/**
 * Set the value of the given property
 */
public void setProperty(String name, Object value) {

  properties.put(name, value);

}

/**
 * Retrieve the dynamic declarations
 */
public IDeclaration[] getDeclarations() {
	
  // Returns a new array, so callers cannot change the internal list through it.
  IDeclaration[] decls = new IDeclaration[declarations.size()];
  declarations.toArray(decls); 
  return decls;

}

/**
 * Add declaration
 */
public void add(IDeclaration declaration) {

  if (declaration == null) { return; }

  // Duplicates are judged by equals; Declaration does not override it, so this compares identity.
  if (declarations.contains(declaration) == true) { return; }

  declarations.add(declaration);

}

/**
 * Remove declaration
 */
public void remove(IDeclaration declaration) {

  if (declaration == null) { return; }

  // Removing an absent declaration does nothing.
  declarations.remove(declaration);

}

}
