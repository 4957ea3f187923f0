/*
 * Holds a binding's keys, access point and related names as plain fields with getters and setters.
 * Every String field starts null, while both arrays start empty, so their getters return a
 * zero-length array rather than null until a setter replaces them.
 */
package electric.uddi;

/**
 * a binding template: where and how a service is reached.
 */
public class Binding
{
  private String bindingKey;
  private String serviceKey;
  private String accessPoint;
  private String urlType;
  private String hostingRedirector;
  private String userName;
  /**
   * Starts as an empty array, so callers can loop over getDescriptions() without a null check
   * unless setDescriptions(null) is called.
   */
  private Description[] descriptions = new Description[0];
  private TModelInstance[] tModelInstances = new TModelInstance[0];

  public String getBindingKey() { return bindingKey; }
  public void setBindingKey( String bindingKey ) { this.bindingKey = bindingKey; }
  public String getServiceKey() { return serviceKey; }
  public void setServiceKey( String serviceKey ) { this.serviceKey = serviceKey; }
  public String getAccessPoint() { return accessPoint; }
  public void setAccessPoint( String accessPoint ) { this.accessPoint = accessPoint; }
  public String getURLType() { return urlType; }
  public void setURLType( String urlType ) { this.urlType = urlType; }
  public String getHostingRedirector() { return hostingRedirector; }
  public void setHostingRedirector( String hostingRedirector ) { this.hostingRedirector = hostingRedirector; }
  public String getUserName() { return userName; }
  public void setUserName( String userName ) { this.userName = userName; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
  public TModelInstance[] getTModelInstances() { return tModelInstances; }
  /**
   * Stores the array as given, so later changes to the caller's array show through
   * getTModelInstances().
   */
  public void setTModelInstances( TModelInstance[] tModelInstances ) { this.tModelInstances = tModelInstances; }
}
