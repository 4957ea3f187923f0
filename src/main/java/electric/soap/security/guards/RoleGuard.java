package electric.soap.security.guards;

import electric.soap.SOAPMessage;
import electric.soap.security.RealmPrincipal;

import java.util.Iterator;
import java.util.Vector;

/**
 * lets a message pass only if an authenticated principal has the role in its realm.
 */
public class RoleGuard implements IWSSGuard
{
  private final String role;

  public RoleGuard( String role )
  {
    this.role = role;
  }

  public boolean authorize( SOAPMessage message, Vector signatures, Vector encryptions, Vector principals )
  {
    for( Iterator i = principals.iterator(); i.hasNext(); )
    {
      Object principal = i.next();

      if( principal instanceof RealmPrincipal && ((RealmPrincipal) principal).getRealm().isUserInRole( ((RealmPrincipal) principal).getName(), role ) )
        return true;
    }

    return false;
  }
}
