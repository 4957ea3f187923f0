/*
 * addEncryptionCertificates must run before addEncryptions. It adds the certificate of each
 * certificate-based action to the draft Security header and stores the token id in tokenToId under
 * that action, and addEncryptions later reads that id to point each EncryptedKey at its token.
 * addEncryptions encrypts the selected parts in place in one of two ways: with a fresh AES key
 * wrapped by RSA for the certificate, or with the given secret key named in a KeyName. Inbound,
 * decrypt gathers the specs of the encryption guards and first unwraps each EncryptedKey with a
 * private key found through its referenced certificate. It then decrypts each EncryptedData whose
 * KeyName a guard realm knows, and records every restored node for EncryptionGuard to check.
 */
package electric.soap.security.encryption;

import electric.soap.SOAPMessage;
import electric.soap.security.ISecurityConstants;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.guards.EncryptionGuard;
import electric.soap.security.tokens.BinarySecurityToken;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.log.Log;
import electric.util.string.Base64;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.security.Key;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.crypto.KeyGenerator;
import javax.crypto.spec.SecretKeySpec;

import org.apache.xml.security.Init;
import org.apache.xml.security.encryption.EncryptedData;
import org.apache.xml.security.encryption.EncryptedKey;
import org.apache.xml.security.encryption.Reference;
import org.apache.xml.security.encryption.ReferenceList;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.utils.EncryptionConstants;
import org.apache.xpath.NodeSet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * encrypts and decrypts the parts of messages with 2002/12 draft Security headers: a part is
 * encrypted with a new key that the header carries encrypted for the certificate of the
 * recipient, or with a secret key named in the encrypted data.
 */
public class WSSEncryptionProcessor implements ISecurityConstants
{
  static
  {
    // sets up the XML security library when the class loads, before any XMLCipher is requested.
    Init.init();
  }

  private final SecurityTokenProcessor tokenProcessor;

  public WSSEncryptionProcessor( SecurityTokenProcessor tokenProcessor )
  {
    this.tokenProcessor = tokenProcessor;
  }

  /**
   * adds the certificate of each outbound encryption without a secret key as a binary
   * security token; tokenToId gets its id by encryption.
   */
  public void addEncryptionCertificates( SOAPMessage message, WSSContext context, Element header, Hashtable tokenToId )
    throws SOAPSecurityException
  {
    for( Iterator i = context.out.getActions().iterator(); i.hasNext(); )
    {
      Object action = i.next();

      // specs with secret key bytes are skipped: their key is named inside the encrypted data, so
      // they need no certificate token.
      if( !(action instanceof WSSEncryption) || ((WSSEncryption) action).getSecretKeyBytes() != null )
        continue;

      WSSEncryption spec = (WSSEncryption) action;

      try
      {
        // the certificate is found by keyName in the spec's key store; an unknown alias gives null
        // and is reported before any token is added.
        X509Certificate certificate = (X509Certificate) spec.getKeyStore().getCertificate( spec.getKeyName() );

        if( certificate == null )
          throw new IllegalArgumentException( "no certificate named " + spec.getKeyName() );

        // the spec itself is the map key, so addEncryptions can find the token id of the same
        // action.
        tokenToId.put( spec, tokenProcessor.addToken( header, new BinarySecurityToken( certificate ) ) );
      }
      catch( Exception exception )
      {
        // every failure, including the IllegalArgumentException above, reaches the caller as one
        // SOAPSecurityException naming the key.
        throw new SOAPSecurityException( "could not add the certificate " + spec.getKeyName(), exception );
      }
    }
  }

  /**
   * encrypts the parts of each outbound encryption: one element as a whole, else the content
   * of the parent of the parts. the envelope declares the prefix of the key infos.
   */
  public void addEncryptions( SOAPMessage message, WSSContext context, Element header, Hashtable tokenToId )
    throws SOAPSecurityException
  {
    Document document = header.getOwnerDocument();
    // declared on the document element so the prefix is in scope for the EncryptedKey in the
    // header and the EncryptedData elsewhere in the envelope.
    document.getDocumentElement().setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:ds", DSIG_NS );

    for( Iterator i = context.out.getActions().iterator(); i.hasNext(); )
    {
      Object action = i.next();

      if( !(action instanceof WSSEncryption) )
        continue;

      WSSEncryption spec = (WSSEncryption) action;

      try
      {
        List nodes = SecurityXPathFactory.selectNodes( spec.getReference(), document );

        // a reference that matches nothing is passed over without error.
        if( nodes.isEmpty() )
          continue;

        Node node = (Node) nodes.get( 0 );
        // content mode is chosen when several nodes, or one non-element node such as text, are
        // selected; e.g. two Body children selected gives content=true, and the whole content of
        // the Body becomes one EncryptedData.
        boolean content = nodes.size() > 1 || node.getNodeType() != Node.ELEMENT_NODE;
        // without secret key bytes a new 128-bit AES key is made for each action; otherwise the
        // bytes are used as the AES key, so their length must be one AES accepts.
        Key key = spec.getSecretKeyBytes() == null ? newKey() : new SecretKeySpec( spec.getSecretKeyBytes(), "AES" );
        XMLCipher cipher = XMLCipher.getInstance( spec.getAlgorithm() );
        cipher.init( XMLCipher.ENCRYPT_MODE, key );
        EncryptedData data = cipher.getEncryptedData();
        // the random id lets the DataReference of the EncryptedKey name this EncryptedData.
        data.setId( "id-" + UUID.randomUUID() );
        KeyInfo keyInfo = new KeyInfo( document );

        if( spec.getSecretKeyBytes() != null )
        {
          // the recipient finds the secret key by this name, which decrypt looks up as a realm
          // password.
          keyInfo.addKeyName( spec.getKeyName() );
          data.setKeyInfo( keyInfo );
        }
        else
        {
          X509Certificate certificate = (X509Certificate) spec.getKeyStore().getCertificate( spec.getKeyName() );
          XMLCipher keyCipher = XMLCipher.getInstance( XMLCipher.RSA_v1dot5 );
          // the AES key is wrapped with RSA 1.5 under the certificate's public key, so the holder
          // of the matching private key can unwrap it.
          keyCipher.init( XMLCipher.WRAP_MODE, certificate.getPublicKey() );
          EncryptedKey encryptedKey = keyCipher.encryptKey( document, key );
          // tokenToId must already hold this spec's id from addEncryptionCertificates; decrypt
          // follows this SecurityTokenReference to the certificate to choose the private key.
          keyInfo.addUnknownElement( tokenProcessor.createReference( document, (String) tokenToId.get( spec ) ) );
          encryptedKey.setKeyInfo( keyInfo );
          ReferenceList references = keyCipher.createReferenceList( ReferenceList.DATA_REFERENCE );
          references.add( references.newDataReference( "#" + data.getId() ) );
          encryptedKey.setReferenceList( references );
          // the EncryptedKey goes into the Security header, which is where decrypt looks for it.
          header.appendChild( keyCipher.martial( document, encryptedKey ) );
        }

        // doFinal replaces the element, or the content of its parent, with the EncryptedData
        // prepared above.
        cipher.doFinal( document, (Element) (content ? node.getParentNode() : node), content );
      }
      catch( Exception exception )
      {
        // one failure stops the outbound pass; actions already processed stay encrypted in the
        // document.
        throw new SOAPSecurityException( "could not encrypt for " + spec.getKeyName(), exception );
      }
    }
  }

  /**
   * decrypts the parts of the message with the keys of the encryption guards: the private
   * keys of their key stores, the secret keys by name of their realms. a part without a key
   * stays encrypted.
   * @param encryptions gets a WSSEncryption of the nodes each decryption restores
   */
  public void decrypt( SOAPMessage message, Vector encryptions, Enumeration guards )
  {
    // only EncryptionGuards contribute specs, and their key stores and realms are the only keys
    // tried below.
    Vector specs = new Vector();

    while( guards.hasMoreElements() )
    {
      Object guard = guards.nextElement();

      if( guard instanceof EncryptionGuard )
        specs.addElement( ((EncryptionGuard) guard).getEncryptionSpec() );
    }

    Document document = message.getDocument();
    // without a draft Security header no EncryptedKey is processed, but KeyName-based data is
    // still searched.
    Element header = message.getHeaderElement( WSSE_DRAFT_NS, "Security" );

    try
    {
      for( Elements keys = header == null ? null : DomUtils.getElements( header, XENC_NS, "EncryptedKey" ); keys != null && keys.hasMoreElements(); )
      {
        Element element = keys.next();
        // the certificate comes from the token the EncryptedKey references; with no reference or
        // no guard key store holding it, the key is skipped and its data stays encrypted.
        Key privateKey = getPrivateKey( specs, tokenProcessor.getCertificate( element ) );

        if( privateKey == null )
          continue;

        XMLCipher keyCipher = XMLCipher.getInstance();
        keyCipher.init( XMLCipher.UNWRAP_MODE, privateKey );
        // each DataReference names an EncryptedData by id; the key is unwrapped for that data's
        // own EncryptionMethod algorithm and then used to decrypt it.
        EncryptedKey encryptedKey = keyCipher.loadEncryptedKey( document, element );

        for( Iterator references = encryptedKey.getReferenceList().getReferences(); references.hasNext(); )
        {
          Element data = tokenProcessor.getElement( document, ((Reference) references.next()).getURI() );
          Element method = DomUtils.getElement( data, XENC_NS, "EncryptionMethod" );
          decrypt( data, keyCipher.decryptKey( encryptedKey, method.getAttribute( "Algorithm" ) ), encryptions );
        }
      }

      // KeyName elements are gathered from the whole document, but only one whose grandparent is
      // an EncryptedData (KeyName in KeyInfo in EncryptedData) is used.
      NodeList keyNames = document.getElementsByTagNameNS( DSIG_NS, "KeyName" );

      // the live NodeList loses entries as each decryption removes its KeyName, so going from the
      // last entry keeps the indexes of the earlier ones valid.
      for( int i = keyNames.getLength() - 1; i >= 0; i-- )
      {
        Node data = keyNames.item( i ).getParentNode().getParentNode();
        byte[] secretKey = getSecretKey( specs, keyNames.item( i ).getTextContent().trim() );

        if( secretKey != null && XENC_NS.equals( data.getNamespaceURI() ) && "EncryptedData".equals( data.getLocalName() ) )
          decrypt( (Element) data, new SecretKeySpec( secretKey, "AES" ), encryptions );
      }
    }
    catch( Exception exception )
    {
      // a failure is logged, not thrown; parts decrypted so far keep their entries, and
      // EncryptionGuard finds the rest not decrypted.
      Log.logException( "could not decrypt", exception );
    }
  }

  private static void decrypt( Element data, Key key, Vector encryptions )
    throws Exception
  {
    // parent and next sibling are read before doFinal, because the EncryptedData element is gone
    // afterwards and they locate what replaced it.
    Node parent = data.getParentNode();
    Node next = data.getNextSibling();
    boolean content = EncryptionConstants.TYPE_CONTENT.equals( data.getAttribute( "Type" ) );
    XMLCipher cipher = XMLCipher.getInstance();
    cipher.init( XMLCipher.DECRYPT_MODE, key );
    cipher.doFinal( data.getOwnerDocument(), data );
    NodeSet nodes = new NodeSet();
    // content mode records the parent, which now holds the plaintext; otherwise the restored
    // element is the node before the old next sibling. e.g. in Body with ED then X, next is X, and
    // X's previous sibling is the decrypted element.
    nodes.addNode( content ? parent : next == null ? parent.getLastChild() : next.getPreviousSibling() );
    WSSEncryption encryption = new WSSEncryption();
    encryption.setDecryptedNodes( nodes );
    encryptions.addElement( encryption );
  }

  private static Key newKey()
    throws Exception
  {
    KeyGenerator generator = KeyGenerator.getInstance( "AES" );
    // 128 bits matches the default aes128-cbc algorithm of WSSEncryption.
    generator.init( 128 );
    return generator.generateKey();
  }

  private static Key getPrivateKey( Vector specs, X509Certificate certificate )
    throws Exception
  {
    // a null certificate ends the loop at once; the first spec whose key store holds the
    // certificate wins, and its key store password also unlocks the private key.
    for( Iterator i = specs.iterator(); certificate != null && i.hasNext(); )
    {
      WSSEncryption spec = (WSSEncryption) i.next();
      KeyStore keyStore = spec.getKeyStore();
      String alias = keyStore == null ? null : keyStore.getCertificateAlias( certificate );

      if( alias != null )
        return keyStore.getKey( alias, spec.getKeyStorePassword().toCharArray() );
    }

    return null;
  }

  private static byte[] getSecretKey( Vector specs, String keyName )
  {
    for( Iterator i = specs.iterator(); i.hasNext(); )
    {
      WSSEncryption spec = (WSSEncryption) i.next();
      // the realm password for the key name holds the secret key in Base64; the first realm that
      // knows the name is used.
      String key = spec.getRealm() == null ? null : spec.getRealm().getPassword( keyName );

      if( key != null )
        return Base64.fromBase64( key );
    }

    return null;
  }
}
