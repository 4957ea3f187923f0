/*
 * Holds a subscription's key, brief flag, entity limit and binding key as plain settable fields.
 * SubscriptionTable writes all four and rebuilds them from one row.
 */
package electric.uddi;

/**
 * a subscription to the changes of a registry.
 */
public class Subscription
{
  private String subscriptionKey;
  /**
   * SubscriptionTable stores this as the text of the boolean and reads it back through
   * Boolean.valueOf.
   */
  private boolean brief;
  /**
   * Reads 0 until set.
   */
  private int maxEntities;
  private String bindingKey;

  public String getSubscriptionKey() { return subscriptionKey; }
  public void setSubscriptionKey( String subscriptionKey ) { this.subscriptionKey = subscriptionKey; }
  public boolean isBrief() { return brief; }
  public void setBrief( boolean brief ) { this.brief = brief; }
  public int getMaxEntities() { return maxEntities; }
  public void setMaxEntities( int maxEntities ) { this.maxEntities = maxEntities; }
  public String getBindingKey() { return bindingKey; }
  public void setBindingKey( String bindingKey ) { this.bindingKey = bindingKey; }
}
