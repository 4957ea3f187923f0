package electric.security;

/**
 * credentials that a realm checks.
 */
public interface ICredentials
{
  String getUserName();

  /**
   * @return true if the realm accepts these credentials
   */
  boolean authenticate( IRealm realm ) throws SecurityException;
}
