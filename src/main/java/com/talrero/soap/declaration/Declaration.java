package com.talrero.soap.declaration;

/**
 * Represents a declaration, as per SOAP 1.2
 * or its supporting specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP Version 1.2 Abstract Feature Description.)
 */

public class Declaration implements IDeclaration {

  private String name;

/**
 * The name is stored as given; null is accepted and returned unchanged by getName.
 */
public Declaration(String name) {
  this.name = name;
}

public String getName() {
  return name;
}
}
