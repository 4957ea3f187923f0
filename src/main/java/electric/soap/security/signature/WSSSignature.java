package electric.soap.security.signature;

import electric.soap.security.signature.xml.ElementReference;

import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Vector;

/**
 * a signature over the parts of a message: outbound, the parts to sign and the key to sign
 * them with; inbound, the parts a verified signature covers.
 */
public class WSSSignature
{
  private final Vector references = new Vector();
  private KeyStore keyStore;
  private String keyAlias;
  private String keyStorePassword;

  public WSSSignature()
  {
  }

  public WSSSignature( ElementReference reference )
  {
    addReference( reference );
  }

  public void addReference( ElementReference reference )
  {
    references.addElement( reference );
  }

  public Enumeration getReferences()
  {
    return references.elements();
  }

  public KeyStore getKeyStore()
  {
    return keyStore;
  }

  public void setKeyStore( KeyStore keyStore )
  {
    this.keyStore = keyStore;
  }

  /**
   * @return the alias of the signing key in the key store
   */
  public String getKeyAlias()
  {
    return keyAlias;
  }

  public void setKeyAlias( String keyAlias )
  {
    this.keyAlias = keyAlias;
  }

  /**
   * @return the password of the key store and the signing key
   */
  public String getKeyStorePassword()
  {
    return keyStorePassword;
  }

  public void setKeyStorePassword( String keyStorePassword )
  {
    this.keyStorePassword = keyStorePassword;
  }
}
