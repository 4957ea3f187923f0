/*
 * decrypt fills the encryptions vector with the nodes each decryption restored. authorize then
 * selects the spec's referenced parts in the decrypted document and requires each of them to be,
 * or to lie inside, one of those nodes. A guard without a reference passes every message, and an
 * XPath error rejects it.
 */
package electric.soap.security.guards;

import electric.soap.SOAPMessage;
import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.log.Log;

import java.util.Iterator;
import java.util.Vector;

import org.apache.xpath.NodeSet;
import org.jaxen.JaxenException;
import org.w3c.dom.Node;

/**
 * lets a message pass only if the parts its encryption spec references came encrypted, as
 * a whole or inside a decrypted element; the spec also holds the keys to decrypt them.
 */
public class EncryptionGuard implements IWSSGuard
{
  private final WSSEncryption encryptionSpec;

  public EncryptionGuard( WSSEncryption encryptionSpec )
  {
    this.encryptionSpec = encryptionSpec;
  }

  public WSSEncryption getEncryptionSpec()
  {
    return encryptionSpec;
  }

  public boolean authorize( SOAPMessage message, Vector signatures, Vector encryptions, Vector principals )
  {
    // with no reference nothing is required, so the spec only supplies decryption keys.
    if( encryptionSpec.getReference() == null )
      return true;

    try
    {
      // an empty selection passes, as there is no part to check.
      for( Iterator nodes = SecurityXPathFactory.selectNodes( encryptionSpec.getReference(), message.getDocument() ).iterator(); nodes.hasNext(); )
        if( !isDecrypted( (Node) nodes.next(), encryptions ) )
          return false;

      return true;
    }
    catch( JaxenException exception )
    {
      Log.logException( exception );
      return false;
    }
  }

  private static boolean isDecrypted( Node node, Vector encryptions )
  {
    for( Iterator i = encryptions.iterator(); i.hasNext(); )
    {
      NodeSet decrypted = ((WSSEncryption) i.next()).getDecryptedNodes();

      // walking up the parents accepts a node inside a restored element; e.g. a child of a Body
      // whose content was decrypted passes, because the Body itself was recorded.
      for( Node ancestor = node; ancestor != null; ancestor = ancestor.getParentNode() )
        if( decrypted.contains( ancestor ) )
          return true;
    }

    return false;
  }
}
