package electric.soap.security;

import electric.soap.security.encryption.WSSEncryption;
import electric.soap.security.signature.WSSSignature;
import electric.soap.security.tokens.SecurityToken;

import java.util.ArrayList;
import java.util.List;

/**
 * what is added to outgoing messages: security tokens, then signatures and encryptions in
 * the order they were added.
 */
public class WSSOutbound
{
  private final List actions = new ArrayList();
  private final List securityTokens = new ArrayList();

  public void addSignature( WSSSignature signature )
  {
    actions.add( signature );
  }

  public void addEncryption( WSSEncryption encryption )
  {
    actions.add( encryption );
  }

  public List getActions()
  {
    return actions;
  }

  public void addSecurityToken( SecurityToken token )
  {
    securityTokens.add( token );
  }

  public List getSecurityTokens()
  {
    return securityTokens;
  }
}
