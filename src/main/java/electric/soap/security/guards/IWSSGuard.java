package electric.soap.security.guards;

import electric.security.IGuard;
import electric.soap.SOAPMessage;

import java.util.Vector;

/**
 * decides whether an incoming message, once its security is checked, may pass.
 */
public interface IWSSGuard extends IGuard
{
  /**
   * @param signatures the WSSSignatures that were verified
   * @param encryptions the WSSEncryptions that were decrypted
   * @param principals the authenticated principals
   */
  boolean authorize( SOAPMessage message, Vector signatures, Vector encryptions, Vector principals );
}
