package electric.soap.security.tokens;

import electric.soap.security.ISecurityConstants;

import java.security.cert.X509Certificate;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * writes and resolves the security tokens of 2002/12 draft Security headers: tokens get a
 * wsu:Id, and references "#id" lead back to them.
 */
public class SecurityTokenProcessor implements ISecurityConstants
{
  /**
   * appends the token to the header.
   * @return its id
   */
  public String addToken( Element header, SecurityToken token )
  {
    Element element = token.getElement( header.getOwnerDocument(), WSSE_DRAFT_NS );
    header.appendChild( element );
    return setId( element );
  }

  /**
   * @return the wsu:Id of the element, given a new one if it had none
   */
  public String setId( Element element )
  {
    String id = element.getAttributeNS( WSU_DRAFT_NS, "Id" );

    if( id.length() == 0 )
    {
      id = "id-" + UUID.randomUUID();
      element.setAttributeNS( WSU_DRAFT_NS, "wsu:Id", id );
    }

    element.setIdAttributeNS( WSU_DRAFT_NS, "Id", true );
    return id;
  }

  /**
   * marks the wsu:Id and Id attributes of the document as IDs, so that references "#id" resolve.
   */
  public void registerIds( Document document )
  {
    NodeList elements = document.getElementsByTagNameNS( "*", "*" );

    for( int i = 0; i < elements.getLength(); i++ )
    {
      Element element = (Element) elements.item( i );

      if( element.hasAttributeNS( WSU_DRAFT_NS, "Id" ) )
        setId( element );
      else if( element.hasAttributeNS( null, "Id" ) )
        element.setIdAttributeNS( null, "Id", true );
    }
  }

  /**
   * @return the element that the reference "#id" names, or null
   */
  public Element getElement( Document document, String uri )
  {
    registerIds( document );
    return uri.startsWith( "#" ) ? document.getElementById( uri.substring( 1 ) ) : null;
  }

  /**
   * @return a SecurityTokenReference to the token with the id
   */
  public Element createReference( Document document, String id )
  {
    Element tokenReference = document.createElementNS( WSSE_DRAFT_NS, "wsse:SecurityTokenReference" );
    Element reference = document.createElementNS( WSSE_DRAFT_NS, "wsse:Reference" );
    reference.setAttributeNS( null, "URI", "#" + id );
    tokenReference.appendChild( reference );
    return tokenReference;
  }

  /**
   * @return the certificate of the binary security token that a SecurityTokenReference
   * inside the element refers to, or null
   */
  public X509Certificate getCertificate( Element element )
  {
    NodeList references = element.getElementsByTagNameNS( WSSE_DRAFT_NS, "Reference" );
    Element token = references.getLength() == 0 ? null : getElement( element.getOwnerDocument(), ((Element) references.item( 0 )).getAttribute( "URI" ) );
    return token == null ? null : new BinarySecurityToken( token ).getCertificate();
  }
}
