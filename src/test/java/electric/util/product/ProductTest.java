/*
 * Checks the server type string and the short description, and that calling Product.startup a
 * second time doesn't throw.
 */
package electric.util.product;

import static org.junit.Assert.assertEquals;

import electric.util.http.IHTTPConstants;

import org.junit.Test;

public class ProductTest
  {
  @Test
  public void startupRunsTwiceAndReportsTheVersion()
    {
    assertEquals( "TME-GLUE/1.0.0", IHTTPConstants.SERVER_TYPE );
    Product.startup();
    Product.startup();
    assertEquals( "electric 1.0.0", Product.getShortDescription() );
    }
  }
