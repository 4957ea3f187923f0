package electric.util.product;

/**
 * the configuration of a product: its name and version.
 */
public class ProductConfig
  {
  private final ProductInfo productInfo;

  public ProductConfig( String name, int major, int minor, int patch )
    {
    this.productInfo = new ProductInfo( name, major, minor, patch );
    }

  public ProductInfo getProductInfo()
    {
    return productInfo;
    }
  }
