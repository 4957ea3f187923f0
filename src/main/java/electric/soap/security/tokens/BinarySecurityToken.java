/*
 * wraps one X.509 certificate and converts it between the certificate object and a Base64
 * BinarySecurityToken element. The namespace chooses the ValueType and EncodingType attributes:
 * the WS-Security 1.0 namespace gets the full URIs, and any other namespace gets the short draft
 * QNames.
 */
package electric.soap.security.tokens;

import electric.util.string.Base64;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * an X.509 certificate carried as a binary security token.
 */
public class BinarySecurityToken extends SecurityToken
{
  static final String X509_TOKEN = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-x509-token-profile-1.0#X509v3";
  static final String BASE64 = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-soap-message-security-1.0#Base64Binary";

  private final X509Certificate certificate;

  public BinarySecurityToken( X509Certificate certificate )
  {
    this.certificate = certificate;
  }

  /**
   * reads a BinarySecurityToken element of either WS-Security version.
   * @throws IllegalArgumentException if it holds no X.509 certificate
   */
  public BinarySecurityToken( Element element )
  {
    try
    {
      // the text is trimmed before Base64 decoding, since the encoded certificate may be
      // surrounded by whitespace; the attributes are not read, so either version's element is
      // accepted.
      byte[] bytes = Base64.fromBase64( element.getTextContent().trim() );
      certificate = (X509Certificate) CertificateFactory.getInstance( "X.509" ).generateCertificate( new ByteArrayInputStream( bytes ) );
    }
    catch( CertificateException exception )
    {
      throw new IllegalArgumentException( "no X.509 certificate in " + element.getLocalName(), exception );
    }
  }

  public X509Certificate getCertificate()
  {
    return certificate;
  }

  public Element getElement( Document document, String namespace )
  {
    // e.g. WSSE_DRAFT_NS gives draft=true, so ValueType is "wsse:X509v3" and EncodingType is
    // "wsse:Base64Binary".
    boolean draft = !WSSE_NS.equals( namespace );
    Element token = document.createElementNS( namespace, "wsse:BinarySecurityToken" );
    token.setAttributeNS( null, "ValueType", draft ? "wsse:X509v3" : X509_TOKEN );
    token.setAttributeNS( null, "EncodingType", draft ? "wsse:Base64Binary" : BASE64 );

    try
    {
      token.appendChild( document.createTextNode( Base64.toBase64( certificate.getEncoded() ) ) );
    }
    catch( CertificateException exception )
    {
      // an encoding failure becomes an unchecked exception, because the SecurityToken method
      // declares none.
      throw new IllegalStateException( exception.toString() );
    }

    return token;
  }
}
