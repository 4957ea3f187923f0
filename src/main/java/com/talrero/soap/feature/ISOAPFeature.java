package com.talrero.soap.feature;

import com.talrero.soap.declaration.IDeclaration;

import electric.service.IService;

/**
 * Represents a feature, as per SOAP 1.2, its associated specifications (for example,
 * SOAP 1.2 Message Exchange Patterns,
 * SOAP 1.2 Abstract Feature Description.)
 */

public interface ISOAPFeature {

/**
 * Request the name of the <p>SOAPFeature</p>
 */
public String getName();
public String getURI();
public boolean isRequired();
public void setRequired(boolean required);
public IService getTargetService();
/**
 * Returns null when the property was never set.
 */
public Object getProperty(String name);
public void setProperty(String name, Object value);
public IDeclaration[] getDeclarations();
/**
 * Implementations may ignore null or duplicate declarations.
 */
public void add(IDeclaration declaration);
public void remove(IDeclaration declaration);
/**
 * Called before the feature is used; properties from the info override declared values.
 */
public void init(SOAPFeatureInfo featureInfo);
public void destroy();
}
