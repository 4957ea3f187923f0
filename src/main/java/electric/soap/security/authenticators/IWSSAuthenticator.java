package electric.soap.security.authenticators;

import electric.soap.SOAPMessage;

import java.util.Vector;

/**
 * turns the security tokens of an incoming message into principals.
 */
public interface IWSSAuthenticator
{
  /**
   * @param tokens the SecurityTokens of the message
   * @param principals gets the principals of the accepted tokens
   * @return false if the message is not authenticated
   */
  boolean authenticate( SOAPMessage message, Vector tokens, Vector principals );
}
