package electric.security;

import electric.security.credentials.PasswordCredentials;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Hashtable;

/**
 * The credentials this process logs in with, per realm. Resources read through java.net get
 * them when a server asks for the realm.
 */
public final class Login
{
  private static final Hashtable realmToCredentials = new Hashtable();

  private Login()
  {}

  public static synchronized void setCredentials( String realm, String user, String password )
  {
    if ( realmToCredentials.isEmpty() )
    {
      Authenticator.setDefault( new Authenticator()
      {
        protected PasswordAuthentication getPasswordAuthentication()
        {
          PasswordCredentials credentials = getCredentials( getRequestingPrompt() );
          return credentials == null ? null : new PasswordAuthentication( credentials.user, credentials.password.toCharArray() );
        }
      } );
    }

    realmToCredentials.put( realm, new PasswordCredentials( user, password ) );
  }

  /**
   * returns the credentials of a realm, or null
   */
  public static PasswordCredentials getCredentials( String realm )
  {
    return realm == null ? null : (PasswordCredentials) realmToCredentials.get( realm );
  }
}
