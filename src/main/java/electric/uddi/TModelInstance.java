/*
 * Records how a binding template uses one tModel: the tModel key, fixed at construction, plus
 * descriptions, instance descriptions, an optional instance overview and an instance parameter
 * string. Both description arrays start empty, while the overview and the parameter string start
 * null.
 */
package electric.uddi;

/**
 * the use of a tModel by a binding template.
 */
public class TModelInstance
{
  private String tModelKey;
  private Description[] descriptions = new Description[0];
  /**
   * Kept apart from descriptions, so the two lists are set and read independently of each other.
   */
  private Description[] instanceDescriptions = new Description[0];
  private Overview instanceOverview;
  private String instanceParms;

  public TModelInstance( String tModelKey )
  {
    this.tModelKey = tModelKey;
  }

  public String getTModelKey() { return tModelKey; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
  public Description[] getInstanceDescriptions() { return instanceDescriptions; }
  public void setInstanceDescriptions( Description[] instanceDescriptions ) { this.instanceDescriptions = instanceDescriptions; }
  public Overview getInstanceOverview() { return instanceOverview; }
  public void setInstanceOverview( Overview instanceOverview ) { this.instanceOverview = instanceOverview; }
  public String getInstanceParms() { return instanceParms; }
  public void setInstanceParms( String instanceParms ) { this.instanceParms = instanceParms; }
}
