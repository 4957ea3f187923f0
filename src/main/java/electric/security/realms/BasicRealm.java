package electric.security.realms;

import electric.security.ICredentials;
import electric.security.IRealm;
import electric.security.credentials.PasswordCredentials;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * a realm held in memory: users with a password and roles.
 */
public class BasicRealm implements IRealm
{
  private final String name;
  private final Hashtable userToPassword = new Hashtable();
  private final Hashtable userToRoles = new Hashtable();

  public BasicRealm( String name )
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public void addUser( String user, String password, String[] roles )
  {
    userToPassword.put( user, password );
    userToRoles.put( user, Arrays.asList( roles ) );
  }

  public String getPassword( String user )
  {
    return user == null ? null : (String) userToPassword.get( user );
  }

  /**
   * password credentials pass with the user's password; credentials without a password,
   * such as an assertion of a trusted issuer, pass when they name a user of this realm.
   */
  public boolean authenticate( ICredentials credentials )
  {
    String password = getPassword( credentials.getUserName() );

    if( password == null )
      return false;

    return !(credentials instanceof PasswordCredentials) || password.equals( ((PasswordCredentials) credentials).password );
  }

  public boolean isUserInRole( String user, String role )
  {
    List roles = user == null ? null : (List) userToRoles.get( user );
    return roles != null && roles.contains( role );
  }
}
