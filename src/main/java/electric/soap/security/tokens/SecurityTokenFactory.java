package electric.soap.security.tokens;

import org.opensaml.SAMLAssertion;
import org.opensaml.SAMLException;
import org.w3c.dom.Element;

/**
 * makes security tokens from the token elements of a Security header.
 */
public class SecurityTokenFactory
{
  /**
   * @return the token of a UsernameToken, BinarySecurityToken or SAML Assertion element, or null
   * for another element
   * @throws IllegalArgumentException if the element is no valid token
   */
  public SecurityToken createToken( Element element )
  {
    String name = element.getLocalName();

    if( "UsernameToken".equals( name ) )
      return new UsernameToken( element );
    else if( "BinarySecurityToken".equals( name ) )
      return new BinarySecurityToken( element );
    else if( !"Assertion".equals( name ) )
      return null;

    try
    {
      return new SAMLToken( new SAMLAssertion( element ) );
    }
    catch( SAMLException exception )
    {
      throw new IllegalArgumentException( "invalid SAML assertion: " + exception.getMessage() );
    }
  }
}
