package electric.soap.security.encryption;

import electric.security.IRealm;
import electric.soap.security.signature.xml.ElementReference;

import java.security.KeyStore;

import org.apache.xpath.NodeSet;

/**
 * an encryption of the parts of a message. outbound: the parts and the key, either the
 * certificate named keyName in the key store or a secret key named keyName. inbound: the key
 * store password and the realm whose passwords are the Base64 secret keys by name, and the
 * nodes a decryption restored.
 */
public class WSSEncryption
{
  private ElementReference reference;
  private String algorithm = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
  private String keyName;
  private KeyStore keyStore;
  private String keyStorePassword;
  private byte[] secretKeyBytes;
  private IRealm realm;
  private NodeSet decryptedNodes = new NodeSet();

  public ElementReference getReference()
  {
    return reference;
  }

  public void setReference( ElementReference reference )
  {
    this.reference = reference;
  }

  /**
   * @return the URI of the symmetric algorithm, AES-128 by default
   */
  public String getAlgorithm()
  {
    return algorithm;
  }

  public String getKeyName()
  {
    return keyName;
  }

  public void setKeyName( String keyName )
  {
    this.keyName = keyName;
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
   * @return the password of the key store and its private keys
   */
  public String getKeyStorePassword()
  {
    return keyStorePassword;
  }

  public void setKeyStorePassword( String keyStorePassword )
  {
    this.keyStorePassword = keyStorePassword;
  }

  /**
   * @return the secret key to encrypt with, or null to encrypt for the certificate keyName
   */
  public byte[] getSecretKeyBytes()
  {
    return secretKeyBytes;
  }

  public void setSecretKeyBytes( byte[] secretKeyBytes )
  {
    this.secretKeyBytes = secretKeyBytes;
  }

  public IRealm getRealm()
  {
    return realm;
  }

  public void setRealm( IRealm realm )
  {
    this.realm = realm;
  }

  public NodeSet getDecryptedNodes()
  {
    return decryptedNodes;
  }

  public void setDecryptedNodes( NodeSet decryptedNodes )
  {
    this.decryptedNodes = decryptedNodes;
  }
}
