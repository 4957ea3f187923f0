package electric.service.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import electric.soap.ICalculator;
import electric.soap.SOAPException;
import electric.soap.SOAPOptimizations;
import electric.util.product.Product;

import org.junit.Test;

/**
 * the professional features stay off without a licence; what they guard below the switch
 * still works.
 */
public class VirtualServiceTest
{
  @Test
  public void virtualServicesStayOff()
  {
    Product.startup();
    VirtualService.enable();

    try
    {
      new VirtualService( ICalculator.class, ( proxy, method, args ) -> null );
      fail();
    }
    catch( IllegalStateException exception )
    {
      assertEquals( "VirtualService is disabled", exception.getMessage() );
    }
  }

  @Test
  public void soapOptimizationsStayOffButPerMessageOnesWork()
  {
    Product.startup();
    SOAPOptimizations.enable();
    assertFalse( SOAPOptimizations.isEnabled() );

    try
    {
      SOAPOptimizations.setTagSubstitutionEnabled( true );
      fail();
    }
    catch( IllegalArgumentException exception )
    {
      assertFalse( SOAPOptimizations.isTagSubstitutionEnabled() );
    }

    SOAPOptimizations optimizations = SOAPOptimizations.getSOAPOptimizations( "env,tag=42,soap12" );
    assertTrue( optimizations.getEnvelopeOmission() && optimizations.isSoap12() );
    assertEquals( "tag=42,env,soap12", optimizations.getDescription() );
    assertEquals( null, SOAPOptimizations.getServerSideSOAPOptimizations() );
  }
}
