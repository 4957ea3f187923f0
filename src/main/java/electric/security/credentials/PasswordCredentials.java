package electric.security.credentials;

/**
 * A user name and password.
 */
public class PasswordCredentials
{
  public String user;
  public String password;

  public PasswordCredentials( String user, String password )
  {
    this.user = user;
    this.password = password;
  }
}
