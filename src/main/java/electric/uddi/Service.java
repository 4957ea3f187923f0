/*
 * Holds a business service: its name, fixed at construction, its own key and its owning business's
 * key, a user name, and arrays of descriptions, categories and bindings. Each array starts empty
 * and is replaced whole by its setter, null included.
 */
package electric.uddi;

/**
 * a business service.
 */
public class Service
{
  private String name;
  private String serviceKey;
  private String businessKey;
  private String userName;
  private Description[] descriptions = new Description[0];
  private Category[] categories = new Category[0];
  /**
   * Starts empty, so a service built without bindings reports zero bindings rather than null.
   */
  private Binding[] bindings = new Binding[0];

  public Service( String name )
  {
    this.name = name;
  }

  public String getName() { return name; }
  public String getServiceKey() { return serviceKey; }
  public void setServiceKey( String serviceKey ) { this.serviceKey = serviceKey; }
  public String getBusinessKey() { return businessKey; }
  public void setBusinessKey( String businessKey ) { this.businessKey = businessKey; }
  public String getUserName() { return userName; }
  public void setUserName( String userName ) { this.userName = userName; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
  public Category[] getCategories() { return categories; }
  public void setCategories( Category[] categories ) { this.categories = categories; }
  public Binding[] getBindings() { return bindings; }
  public void setBindings( Binding[] bindings ) { this.bindings = bindings; }
}
