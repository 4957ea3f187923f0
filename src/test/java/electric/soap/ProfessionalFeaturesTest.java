package electric.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import electric.registry.Registry;
import electric.service.IService;
import electric.service.virtual.VirtualService;
import electric.util.array.ByteArray;
import electric.util.product.Product;

import org.junit.Test;

/**
 * the professional features stay off without a licence; what they guard below the switch
 * still works.
 */
public class ProfessionalFeaturesTest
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

  @Test
  public void optimizedMessageIsWrittenWithoutEnvelopeAndWithTagCodes() throws Exception
  {
    Product.startup();
    Registry.publish( "optimized", new Calculator() );
    SOAPMessage message = new SOAPMessage();
    String xml = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:n='urn:optimized/'><soap:Body><n:add><arg0>2</arg0></n:add></soap:Body></soap:Envelope>";
    message.setBytes( xml.getBytes( "UTF-8" ), SOAPOptimizations.getSOAPOptimizations( "env,tag=1" ), null );
    ByteArray bytes = message.getByteArray( ((IService) Registry.get( "optimized" )).getWSDL() );
    assertEquals( "<n:1 xmlns:n='urn:optimized/'><2>2</2></n:1>", new String( bytes.bytes, bytes.offset, bytes.length, "UTF-8" ) );
  }
}
