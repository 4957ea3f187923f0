package electric.security;

/**
 * a realm of users, their passwords and roles.
 */
public interface IRealm
{
  String getName();

  /**
   * @return true if the credentials name a user of this realm and prove it
   */
  boolean authenticate( ICredentials credentials );

  /**
   * @return the password of the user, or null if there is no such user
   */
  String getPassword( String user );

  boolean isUserInRole( String user, String role );
}
