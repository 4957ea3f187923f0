package electric.soap.security.tokens;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * a SAML 1.x assertion carried as a security token.
 */
public class SAMLToken extends SecurityToken
{
  private final SAMLAssertion assertion;

  public SAMLToken( SAMLAssertion assertion )
  {
    this.assertion = assertion;
  }

  public SAMLAssertion getSamlAssertion()
  {
    return assertion;
  }

  /**
   * the assertion is written in its own namespace, whatever the WS-Security version
   */
  public Element getElement( Document document, String namespace )
  {
    try
    {
      return (Element) assertion.toDOM( document );
    }
    catch( SAMLException exception )
    {
      throw new IllegalStateException( "invalid SAML assertion: " + exception.getMessage() );
    }
  }
}
