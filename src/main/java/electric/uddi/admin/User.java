/*
 * Holds a registry user: a name and password fixed at construction, publish and admin flags, and
 * six per-user limits on businesses, services, bindings, tModels, assertions and message size.
 * Every flag starts false and every limit starts at 0 until set. Nothing in this class ties the
 * flags to the limits or keeps the limits non-negative.
 */
package electric.uddi.admin;

/**
 * a user of the registry, with the rights and limits of a publisher.
 */
public class User
{
  private String name;
  private String password;
  private boolean publish;
  private boolean admin;
  /**
   * The limits are only stored here, with no check against actual counts; a limit never set reads
   * as 0.
   */
  private int maxBusinesses;
  private int maxServices;
  private int maxBindings;
  private int maxTModels;
  private int maxAssertions;
  private int maxMessageSize;

  public User( String name, String password )
  {
    this.name = name;
    // Kept as given and returned unchanged by getPassword.
    this.password = password;
  }

  public String getName() { return name; }
  public String getPassword() { return password; }
  public boolean getPublish() { return publish; }
  public void setPublish( boolean publish ) { this.publish = publish; }
  public boolean getAdmin() { return admin; }
  public void setAdmin( boolean admin ) { this.admin = admin; }
  public int getMaxBusinesses() { return maxBusinesses; }
  public void setMaxBusinesses( int maxBusinesses ) { this.maxBusinesses = maxBusinesses; }
  public int getMaxServices() { return maxServices; }
  public void setMaxServices( int maxServices ) { this.maxServices = maxServices; }
  public int getMaxBindings() { return maxBindings; }
  public void setMaxBindings( int maxBindings ) { this.maxBindings = maxBindings; }
  public int getMaxTModels() { return maxTModels; }
  public void setMaxTModels( int maxTModels ) { this.maxTModels = maxTModels; }
  public int getMaxAssertions() { return maxAssertions; }
  public void setMaxAssertions( int maxAssertions ) { this.maxAssertions = maxAssertions; }
  public int getMaxMessageSize() { return maxMessageSize; }
  public void setMaxMessageSize( int maxMessageSize ) { this.maxMessageSize = maxMessageSize; }
}
