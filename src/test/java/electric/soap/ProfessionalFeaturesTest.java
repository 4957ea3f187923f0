/*
 * Checks that the licence-gated switches of VirtualService and SOAPOptimizations stay off. It then
 * sets their static flags directly through reflection, so the code behind them can be run: a null
 * argument reaching a virtual handler, writing and reading messages with the envelope left out and
 * tags replaced by codes, and an optimized round trip over HTTP. Each test that sets a flag clears
 * it in a finally block, because the flags are static and would otherwise carry into later tests.
 */
package electric.soap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.service.IService;
import electric.service.descriptor.MethodDescriptor;
import electric.service.virtual.VirtualService;
import electric.soap.wsdl.WSDLTagData;
import electric.util.Context;
import electric.util.array.ByteArray;
import electric.util.product.Product;
import electric.webserver.WebServer;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.dom.DomUtils;

import java.lang.reflect.Field;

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
    // Even after enable, the constructor must fail with IllegalStateException.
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
  public void virtualServiceHandsANullArgumentToTheHandler() throws Throwable
  {
    Product.startup();
    // the service is switched on past its check, as a licence would
    Field enabled = VirtualService.class.getDeclaredField( "enabled" );
    enabled.setAccessible( true );
    // The field is static, so it is set with a null target.
    enabled.setBoolean( null, true );

    try
    {
      // The handler echoes the method name and its first argument, so a null that reaches it shows
      // as "null" through string concatenation.
      VirtualService service = new VirtualService( ICalculator.class, ( proxy, method, args ) -> method.getName() + " " + args[ 0 ] );
      MethodDescriptor greet = new MethodDescriptor( ICalculator.class.getMethod( "greet", String.class ) );
      assertEquals( "greet null", service.invoke( greet, new Object[]{ null }, new Context() ).object );
    }
    finally
    {
      // Cleared so that later tests find the service disabled again.
      enabled.setBoolean( null, false );
    }
  }

  @Test
  public void soapOptimizationsStayOffButPerMessageOnesWork()
  {
    Product.startup();
    SOAPOptimizations.enable();
    // enable leaves isEnabled false, and the setter below then rejects the change with
    // IllegalArgumentException, leaving tag substitution off.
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

    // Per-message optimizations are parsed from a comma list even while the global switches are
    // off: env turns on envelope omission and soap12 the SOAP 1.2 flag.
    SOAPOptimizations optimizations = SOAPOptimizations.getSOAPOptimizations( "env,tag=-42,soap12" );
    assertTrue( optimizations.getEnvelopeOmission() && optimizations.isSoap12() );
    // getDescription does not echo the input order: the tag entry comes first, then env, then
    // soap12.
    assertEquals( "tag=-42,env,soap12", optimizations.getDescription() );
    // No server-side optimizations are returned while the switches are off.
    assertEquals( null, SOAPOptimizations.getServerSideSOAPOptimizations() );
  }

  @Test
  public void optimizedMessageIsWrittenWithoutEnvelopeAndWithTagCodes() throws Exception
  {
    Product.startup();
    Registry.publish( "optimized", new Calculator() );
    SOAPMessage message = new SOAPMessage();
    String xml = "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:n='urn:optimized/'><soap:Body><n:add><arg0>2</arg0></n:add></soap:Body></soap:Envelope>";
    // With env and a tag entry, writing drops the Envelope and Body and replaces element names
    // with codes taken from the service's WSDL, as the expected string shows: add becomes _1 and
    // arg0 becomes _2.
    message.setDocument( DomUtils.parse( xml ), SOAPOptimizations.getSOAPOptimizations( "env,tag=1" ) );
    ByteArray bytes = message.getByteArray( ((IService) Registry.get( "optimized" )).getWSDL() );
    assertEquals( "<n:_1 xmlns:n='urn:optimized/'><_2>2</_2></n:_1>", new String( bytes.bytes, bytes.offset, bytes.length, "UTF-8" ) );
  }

  @Test
  public void substitutedPayloadPrefixIsReadBack() throws Exception
  {
    Product.startup();
    Registry.publish( "optimizedprefix", new Calculator() );
    electric.wsdl.WSDL wsdl = ((IService) Registry.get( "optimizedprefix" )).getWSDL();
    // The tag entry carries the hash code of this WSDL's tag data, the same value the HTTP test
    // builds from the WSDL the server serves.
    SOAPOptimizations optimizations = new SOAPOptimizations( "env,tag=" + WSDLTagData.getTagData( wsdl ).getHashCode() );
    SOAPMessage message = new SOAPMessage();
    // The payload's prefix is named like the operation and bound to a namespace the service does
    // not use, so the test shows that the namespace survives writing and reading back.
    message.setDocument( DomUtils.parse( "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:add='urn:p/'><soap:Body><add:add/></soap:Body></soap:Envelope>" ), optimizations );
    ByteArray bytes = message.getByteArray( wsdl );
    // Only the written slice is copied, since the ByteArray can start at an offset inside a larger
    // buffer.
    message.setBytes( java.util.Arrays.copyOfRange( bytes.bytes, bytes.offset, bytes.offset + bytes.length ), optimizations, wsdl );
    assertEquals( "urn:p/", DomUtils.getFirstElement( DomUtils.getElement( DomUtils.getRoot( message.getDocument() ), "Body" ) ).getNamespaceURI() );
  }

  @Test
  public void optimizedCallOverHTTPIsReadAndAnsweredOptimized() throws Exception
  {
    Product.startup();
    // the server side allows what the licensed setters would allow, set past their check
    for( String flag : new String[] { "tagSubstitutionEnabled", "envelopeOmissionEnabled" } )
    {
      Field field = SOAPOptimizations.class.getDeclaredField( flag );
      field.setAccessible( true );
      field.setBoolean( null, true );
    }

    // Port 0 lets the system pick a free port, which is read back from the server's XURL.
    WebServer server = HTTP.startup( "http://localhost:0/soap" ).getWebServer();

    try
    {
      Registry.publish( "optimizedhttp", new Calculator() );
      String url = "http://localhost:" + server.getXURL().getPort() + "/soap/optimizedhttp.wsdl";
      // The description is built as tag then env, the order getDescription produces, so the
      // response's description can be compared as a plain string.
      String description = "tag=" + WSDLTagData.getTagData( WSDLLoader.getWSDL( url ) ).getHashCode() + ",env";
      SOAPOptimizations[] response = new SOAPOptimizations[ 1 ];
      Context context = new Context();
      // The outbound interceptor sets the request's optimizations just before sending. The inbound
      // one saves the response's optimizations in a one-element array, because a lambda cannot
      // assign to a local variable.
      context.addProperty( "outboundSoapRequestInterceptor", (ISOAPInterceptor) ( message, messageContext ) -> message.setOptimizations( new SOAPOptimizations( description ) ) );
      context.addProperty( "inboundSoapResponseInterceptor", (ISOAPInterceptor) ( message, messageContext ) -> response[ 0 ] = message.getOptimizations() );
      assertEquals( 4, ((ICalculator) Registry.bind( url, ICalculator.class, context )).move( new Point( 1, 2 ), 3 ).x );
      // The server answered with the same optimizations that the request used.
      assertEquals( description, response[ 0 ].getDescription() );
    }
    finally
    {
      SOAPOptimizations.disableAllOptimizations();
      server.shutdown();
    }
  }
}
