/*
 * Holds a tModel's overview URL and descriptions. The descriptions start as an empty array and are
 * replaced whole by setDescriptions.
 */
package electric.uddi;

/**
 * the overview of a tModel: a url and descriptions.
 */
public class Overview
{
  private String overviewURL;
  private Description[] descriptions = new Description[0];

  public String getOverviewURL() { return overviewURL; }
  public void setOverviewURL( String overviewURL ) { this.overviewURL = overviewURL; }
  public Description[] getDescriptions() { return descriptions; }
  public void setDescriptions( Description[] descriptions ) { this.descriptions = descriptions; }
}
