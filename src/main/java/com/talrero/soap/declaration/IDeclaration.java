package com.talrero.soap.declaration;

/**
 * Represents a declaration, as per SOAP 1.2
 * or its supporting specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP Version 1.2 Abstract Feature Description.)
 */

public interface IDeclaration {
  /**
   * Used as the key under which property declarations are copied into a feature's properties.
   */
  public String getName();
}
