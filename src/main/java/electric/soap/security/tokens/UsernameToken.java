/*
 * Holds a user name and its clear-text password, taken as given or from the Username and Password
 * children of an element, and writes them back as a wsse:UsernameToken element whose Password
 * names its type.
 */
package electric.soap.security.tokens;

import electric.xml.dom.DomUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * a user name with its password in clear text.
 */
public class UsernameToken extends SecurityToken
{
  static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

  private final String userName;
  private final String password;

  public UsernameToken( String userName, String password )
  {
    this.userName = userName;
    this.password = password;
  }

  /**
   * reads a UsernameToken element of either WS-Security version.
   */
  public UsernameToken( Element element )
  {
    this( DomUtils.getTextString( element, "Username" ), DomUtils.getTextString( element, "Password" ) );
  }

  public String getUserName()
  {
    return userName;
  }

  public String getPassword()
  {
    return password;
  }

  public Element getElement( Document document, String namespace )
  {
    Element token = document.createElementNS( namespace, "wsse:UsernameToken" );
    addElement( token, namespace, "Username", userName );
    // The Type is the full profile URI when the namespace is WSSE_NS, and the prefixed short form
    // otherwise.
    addElement( token, namespace, "Password", password ).setAttributeNS( null, "Type", WSSE_NS.equals( namespace ) ? PASSWORD_TEXT : "wsse:PasswordText" );
    return token;
  }
}
