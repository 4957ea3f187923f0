/*
 * String names for the three SOAP 1.2 message exchange patterns, shared as interface constants.
 */
package com.talrero.soap.mep;

/**
 * Constants for MEPs in SOAP 1.2
 */

public interface ISOAPMessageExchangePatternConstants {

  public static final String REQUEST_RESPONSE = "request-response";
  public static final String RESPONSE = "response";
  public static final String ONE_WAY = "one-way";

}
