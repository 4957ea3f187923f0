/*
 * Outbound, addTokens writes each outbound security token into the draft Security header and
 * records its id. addSignatures appends one RSA-SHA1 signature per WSSSignature action,
 * referencing each selected element by its wsu:Id under exclusive canonicalization. Inbound,
 * validateSignatures checks each Signature in the header against the X.509 certificate in its
 * KeyInfo and requires the inbound side to trust that certificate. It then turns the signed
 * references back into XPaths, so that SignatureGuard can compare them with the parts it requires.
 */
package electric.soap.security.signature;

import electric.soap.SOAPMessage;
import electric.soap.security.ISecurityConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.tokens.SecurityToken;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.log.Log;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.signature.SignedInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * adds and verifies the XML signatures of 2002/12 draft Security headers.
 */
public class WSSSignatureProcessor implements ISecurityConstants
{
  static
  {
    // sets up the XML security library when the class loads, before any signature is built.
    Init.init();
  }

  private final SecurityTokenProcessor tokenProcessor;

  public WSSSignatureProcessor( SecurityTokenProcessor tokenProcessor )
  {
    this.tokenProcessor = tokenProcessor;
  }

  /**
   * adds the outbound security tokens to the header; tokenToId gets the id of each.
   */
  public void addTokens( SOAPMessage message, WSSContext context, Element header, Hashtable tokenToId )
    throws SOAPSecurityException
  {
    for( Iterator i = context.out.getSecurityTokens().iterator(); i.hasNext(); )
    {
      SecurityToken token = (SecurityToken) i.next();

      try
      {
        // the token object is the map key, so later steps can find the id of a given token.
        tokenToId.put( token, tokenProcessor.addToken( header, token ) );
      }
      catch( RuntimeException exception )
      {
        // addToken declares no checked exceptions, so only runtime failures are wrapped here, e.g.
        // the IllegalStateException of a certificate that cannot be encoded.
        throw new SOAPSecurityException( "could not add security token", exception );
      }
    }
  }

  /**
   * signs the parts of each outbound signature with its key; the signature carries the
   * certificate of the key.
   */
  public void addSignatures( SOAPMessage message, WSSContext context, Element header )
    throws SOAPSecurityException
  {
    Document document = header.getOwnerDocument();

    for( Iterator i = context.out.getActions().iterator(); i.hasNext(); )
    {
      Object action = i.next();

      if( !(action instanceof WSSSignature) )
        continue;

      WSSSignature spec = (WSSSignature) action;

      try
      {
        XMLSignature signature = new XMLSignature( document, null, XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA1, Canonicalizer.ALGO_ID_C14N_EXCL_OMIT_COMMENTS );
        // the signature element is appended first, so it belongs to the same document as the
        // elements it references.
        header.appendChild( signature.getElement() );

        for( Iterator nodes = SecurityXPathFactory.selectNodes( spec.getReferences(), document ).iterator(); nodes.hasNext(); )
        {
          Transforms transforms = new Transforms( document );
          transforms.addTransform( Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS );
          // setId gives each selected element a wsu:Id if it lacks one and marks it as an ID, so
          // the "#id" reference resolves while signing; a non-element selection fails on the cast
          // and is wrapped below.
          signature.addDocument( "#" + tokenProcessor.setId( (Element) nodes.next() ), transforms );
        }

        signature.addKeyInfo( (X509Certificate) spec.getKeyStore().getCertificate( spec.getKeyAlias() ) );
        // the key store password also unlocks the private key under the alias.
        signature.sign( spec.getKeyStore().getKey( spec.getKeyAlias(), spec.getKeyStorePassword().toCharArray() ) );
      }
      catch( Exception exception )
      {
        throw new SOAPSecurityException( "could not sign with " + spec.getKeyAlias(), exception );
      }
    }
  }

  /**
   * verifies each signature of the Security header with the certificate it carries, which
   * the inbound key store must hold.
   * @param signatures gets a WSSSignature of the parts each verified signature covers
   * @return false if a signature does not verify
   */
  public boolean validateSignatures( SOAPMessage message, WSSContext context, Vector signatures, Vector tokens )
  {
    Element header = message.getHeaderElement( WSSE_DRAFT_NS, "Security" );

    // a message without a draft Security header passes, and no signatures are added.
    if( header == null )
      return true;

    for( Elements elements = DomUtils.getElements( header, DSIG_NS, "Signature" ); elements.hasMoreElements(); )
    {
      try
      {
        // ids are registered before each signature so the "#id" references of its SignedInfo
        // resolve through getElementById.
        tokenProcessor.registerIds( message.getDocument() );
        XMLSignature signature = new XMLSignature( elements.next(), null );
        // a signature whose KeyInfo holds no X.509 certificate cannot be checked and fails the
        // message.
        X509Certificate certificate = signature.getKeyInfo() == null ? null : signature.getKeyInfo().getX509Certificate();

        // the certificate must also be one the inbound key store holds
        if( certificate == null || !signature.checkSignatureValue( certificate ) || !context.in.trusts( certificate ) )
          return false;

        // the signed parts are recorded as XPaths of the referenced elements, which SignatureGuard
        // evaluates again against the same document.
        WSSSignature verified = new WSSSignature();
        SignedInfo signedInfo = signature.getSignedInfo();

        // e.g. a SignedInfo with references to "#id-a" and "#id-b" yields one WSSSignature holding
        // the XPaths of those two elements.
        for( int i = 0; i < signedInfo.getLength(); i++ )
          verified.addReference( new ElementReference( SecurityXPathFactory.getXPath( tokenProcessor.getElement( message.getDocument(), signedInfo.item( i ).getURI() ) ) ) );

        signatures.addElement( verified );
      }
      catch( Exception exception )
      {
        Log.logException( "signature not verified", exception );
        // any exception, such as a reference that does not resolve, counts as a failed signature;
        // checking stops there, and signatures added earlier stay in the vector.
        return false;
      }
    }

    // reached when there are no Signature elements or all of them verified.
    return true;
  }
}
