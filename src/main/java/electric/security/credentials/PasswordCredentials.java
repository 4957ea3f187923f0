/*
 * Holds a user name and password in public mutable fields, and authenticates by handing itself to
 * the realm, which decides how to check them.
 */
package electric.security.credentials;

import electric.security.ICredentials;
import electric.security.IRealm;

/**
 * A user name and password.
 */
public class PasswordCredentials implements ICredentials
{
  public String user;
  public String password;

  public PasswordCredentials( String user, String password )
  {
    this.user = user;
    this.password = password;
  }

  public String getUserName()
  {
    return user;
  }

  public boolean authenticate( IRealm realm )
  {
    return realm.authenticate( this );
  }
}
