/*
 * Property keys for one message exchange; the values match the literal keys MessageExchangeContext
 * passes to setProperty.
 */
package com.talrero.soap.context;

public interface IMessageExchangeContextConstants
{
  String ID = "id";
  
  String REQUEST = "request";
  
  String RESPONSE = "response";
  
  String ROLES = "roles";

  String MEP = "mep";
  
  String TARGET_SERVICE = "targetService";
  
  String TARGET_OPERATION = "targetOperation";
}
