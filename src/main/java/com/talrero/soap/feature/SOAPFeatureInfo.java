package com.talrero.soap.feature;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the name, required flag and properties used to initialize a SOAPFeature.
 */

public abstract class SOAPFeatureInfo implements Cloneable {

  private String name;
  private boolean required;
  private Map properties;

public SOAPFeatureInfo() {

}

/**
 * Constructor for SOAPFeatureInfo
 */
public SOAPFeatureInfo(String name, boolean required, Map properties) {

  this.name = name;
  this.required = required;
  // The map is kept by reference, not copied, until clone.
  this.properties = properties;

}

/**
 * @return name
 */
public String getName() { return this.name; }

/**
 * @return required
 */
public boolean getRequired() { return this.required; }

/**
 * @return properties
 */
public Map getProperties() { return this.properties; }

/**
 * Clones this instance
 * @return Object
 */
public synchronized Object clone() throws CloneNotSupportedException {

  try {
    // Fields are copied shallowly; only the properties map gets a copy below.
    SOAPFeatureInfo info = (SOAPFeatureInfo)super.clone();
    if (this.properties != null) {
      // The new map shares its values with the original, so mutable values stay shared.
      Map prop = new HashMap(this.properties);
      info.properties = prop;
    }
    return info;
  }
  catch (CloneNotSupportedException ex) {
    // Cannot happen because this class implements Cloneable.
    throw new InternalError();
  }

}

}
