package electric.uddi;

/**
 * a url where a business is described, with its use type.
 */
public class DiscoveryURL
{
  private String url;
  private String useType;

  public DiscoveryURL( String url, String useType )
  {
    this.url = url;
    this.useType = useType;
  }

  public String getURL() { return url; }
  public String getUseType() { return useType; }
}
