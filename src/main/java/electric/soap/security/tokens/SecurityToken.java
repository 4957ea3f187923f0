package electric.soap.security.tokens;

import electric.soap.security.ISecurityConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * a security token that a message carries in its Security header.
 */
public abstract class SecurityToken implements ISecurityConstants
{
  /**
   * @return the token as a new element of the document, in the WS-Security 1.0 namespace
   */
  public Element getElement( Document document )
  {
    return getElement( document, WSSE_NS );
  }

  /**
   * @param namespace the wsse namespace of the WS-Security version the element is written in
   */
  public abstract Element getElement( Document document, String namespace );

  static Element addElement( Element parent, String namespace, String name, String text )
  {
    Element element = parent.getOwnerDocument().createElementNS( namespace, "wsse:" + name );
    element.appendChild( parent.getOwnerDocument().createTextNode( text ) );
    parent.appendChild( element );
    return element;
  }
}
