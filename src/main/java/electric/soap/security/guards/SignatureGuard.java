/*
 * collects all nodes that the references of the verified signatures select in the current
 * document. The message passes only if that set contains every node this guard's reference
 * selects, and an XPath error rejects it.
 */
package electric.soap.security.guards;

import electric.soap.SOAPMessage;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.signature.xml.ElementReference;
import electric.soap.security.util.SecurityXPathFactory;
import electric.util.log.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import org.jaxen.JaxenException;

/**
 * lets a message pass only if a verified signature covers the parts the reference selects.
 */
public class SignatureGuard implements IWSSGuard
{
  private final ElementReference reference;

  public SignatureGuard( ElementReference reference )
  {
    this.reference = reference;
  }

  public boolean authorize( SOAPMessage message, Vector signatures, Vector encryptions, Vector principals )
  {
    try
    {
      Set signed = new HashSet();

      for( Iterator i = signatures.iterator(); i.hasNext(); )
        signed.addAll( SecurityXPathFactory.selectNodes( ((WSSSignature) i.next()).getReferences(), message.getDocument() ) );

      // containsAll of an empty selection is true, so a reference that matches nothing lets a
      // message pass even without signatures.
      return signed.containsAll( SecurityXPathFactory.selectNodes( reference, message.getDocument() ) );
    }
    catch( JaxenException exception )
    {
      Log.logException( exception );
      return false;
    }
  }
}
