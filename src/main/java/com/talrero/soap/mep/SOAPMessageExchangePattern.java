package com.talrero.soap.mep;

import com.talrero.soap.feature.SOAPFeature;

/**
 * Represents a Message Exchange Pattern [SOAP Version 1.2 Part3: Message Exchange Patterns], and is an extension of SOAPFeature.
 */

public abstract class SOAPMessageExchangePattern extends SOAPFeature {

/**
 * Protected so only subclasses can create a pattern.
 */
protected SOAPMessageExchangePattern() {}

}
