package com.talrero.soap.declaration;

/**
 * Represents a declaration, as per SOAP 1.2
 * or its supporting specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP Version 1.2 Abstract Feature Description.)
 */

public class PropertyDeclaration extends Declaration implements IDeclaration {

  private Object constraint;
  private Object value;

  /**
   * Constraint and value are stored as given and never checked against each other.
   */
  public PropertyDeclaration(String name, Object constraint, Object value) {
    super(name);
    this.constraint = constraint;
    this.value = value;
  }

  public Object getConstraint() { return this.constraint; }

  /**
   * SOAPFeature.init copies this value into its properties under the declaration's name.
   */
  public Object getValue() { return this.value; }

}
