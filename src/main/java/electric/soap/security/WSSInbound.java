package electric.soap.security;

import electric.soap.SOAPMessage;
import electric.soap.security.authenticators.IWSSAuthenticator;
import electric.soap.security.guards.IWSSGuard;
import electric.soap.security.tokens.SecurityTokenFactory;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * the checks of incoming messages: the authenticators that turn tokens into principals, the
 * guards that authorize, and the key store that holds the keys to decrypt and the certificates
 * whose signatures are trusted.
 */
public class WSSInbound
{
  private final Vector authenticators = new Vector();
  private final Vector guards = new Vector();
  private final SecurityTokenFactory tokenFactory = new SecurityTokenFactory();
  private KeyStore keyStore;

  public KeyStore getKeyStore()
  {
    return keyStore;
  }

  public void setKeyStore( KeyStore keyStore )
  {
    this.keyStore = keyStore;
  }

  /**
   * @return true if the key store holds the certificate, so its signatures are trusted
   */
  public boolean trusts( X509Certificate certificate ) throws KeyStoreException
  {
    return keyStore != null && keyStore.getCertificateAlias( certificate ) != null;
  }

  public SecurityTokenFactory getTokenFactory()
  {
    return tokenFactory;
  }

  public void addAuthenticator( IWSSAuthenticator authenticator )
  {
    authenticators.addElement( authenticator );
  }

  public void addGuard( IWSSGuard guard )
  {
    guards.addElement( guard );
  }

  public Enumeration guards()
  {
    return guards.elements();
  }

  /**
   * @return true if every authenticator accepts the tokens; the principals they
   * recognize are added to principals
   */
  public boolean authenticate( SOAPMessage message, Vector tokens, Vector principals )
  {
    for( Enumeration e = authenticators.elements(); e.hasMoreElements(); )
      if( !((IWSSAuthenticator) e.nextElement()).authenticate( message, tokens, principals ) )
        return false;

    return true;
  }

  /**
   * @return true if every guard accepts the signatures, decryptions and principals
   */
  public boolean authorize( SOAPMessage message, Vector signatures, Vector encryptions, Vector principals )
  {
    for( Enumeration e = guards(); e.hasMoreElements(); )
      if( !((IWSSGuard) e.nextElement()).authorize( message, signatures, encryptions, principals ) )
        return false;

    return true;
  }
}
