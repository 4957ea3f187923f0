/*
 * Holds a business entity's keys, owner data and child lists as plain arrays. BusinessTable reads
 * the lists through the getters when writing and replaces them through the setters when reading.
 * Every list field starts as an empty array, so a fresh business can be looped over without a null
 * check. A setter, however, stores whatever array it is given, null included. Discovery URLs are
 * the one list grown item by item.
 */
package electric.uddi;

import electric.util.array.ArrayUtil;

/**
 * a business entity with its services and contacts.
 */
public class Business
{
  /**
   * Key under which BusinessTable stores the business row and every child row (names,
   * descriptions, identifiers, categories, services).
   */
  private String businessKey;
  private String authorizedName;
  private String operator;
  private String userName;
  private Name[] names = new Name[0];
  private Description[] descriptions = new Description[0];
  private Contact[] contacts = new Contact[0];
  private Service[] services = new Service[0];
  private Identifier[] identifiers = new Identifier[0];
  private Category[] categories = new Category[0];
  private DiscoveryURL[] discoveryURLs = new DiscoveryURL[0];

  public String getBusinessKey() { return businessKey; }
  public void setBusinessKey( String businessKey ) { this.businessKey = businessKey; }
  public String getAuthorizedName() { return authorizedName; }
  public void setAuthorizedName( String authorizedName ) { this.authorizedName = authorizedName; }
  public String getOperator() { return operator; }
  public void setOperator( String operator ) { this.operator = operator; }
  public String getUserName() { return userName; }
  public void setUserName( String userName ) { this.userName = userName; }
  public Name[] getNames() { return names; }
  public void setNames( Name[] names ) { this.names = names; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
  public Contact[] getContacts() { return contacts; }
  public void setContacts( Contact[] contacts ) { this.contacts = contacts; }
  public Service[] getServices() { return services; }
  public void setServices( Service[] services ) { this.services = services; }
  public Identifier[] getIdentifiers() { return identifiers; }
  public void setIdentifiers( Identifier[] identifiers ) { this.identifiers = identifiers; }
  public Category[] getCategories() { return categories; }
  public void setCategories( Category[] categories ) { this.categories = categories; }

  public DiscoveryURL[] getDiscoveryURLs() { return discoveryURLs; }
  /**
   * Reassigns the field to the array ArrayUtil.addElement returns, so a caller still holding an
   * array from an earlier getDiscoveryURLs call does not see the addition.
   */
  public void addDiscoveryURL( DiscoveryURL discoveryURL ) { discoveryURLs = (DiscoveryURL[]) ArrayUtil.addElement( discoveryURLs, discoveryURL ); }
}
