/*
 * keeps a product's name and version, the version joined once at construction as
 * major.minor.patch, for example 1, 0, 0 giving "1.0.0".
 */
package electric.util.product;

/**
 * the name and version of a product.
 */
public final class ProductInfo
  {
  private final String name;
  private final String version;

  public ProductInfo( String name, int major, int minor, int patch )
    {
    this.name = name;
    this.version = major + "." + minor + "." + patch;
    }

  public String getName()
    {
    return name;
    }

  public String getVersion()
    {
    return version;
    }
  }
