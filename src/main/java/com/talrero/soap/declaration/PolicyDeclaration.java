package com.talrero.soap.declaration;

/**
 * Represents a declaration, as per SOAP 1.2
 * or its supporting specifications (for example, SOAP 1.2 Message Exchange Patterns, SOAP Version 1.2 Abstract Feature Description.)
 */

public class PolicyDeclaration extends Declaration implements IDeclaration {

/**
 * Every instance gets the same fixed name, so no two policy declarations differ by name.
 */
public PolicyDeclaration() {
	// temp 
	super("temporary");
}
}
