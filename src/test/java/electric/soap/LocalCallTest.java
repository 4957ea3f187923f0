/*
 * Exercises the calculator published in-process in two styles: rpc-encoded as "calc", and
 * document-literal as "doc", which exposes only ICalculator. The proxy tests go through
 * Registry.bind. send builds a raw envelope and hands it straight to a local transport for "calc",
 * so the returned message's version and fault code can be checked. Class setup must run
 * Product.startup before publishing. Each test starts with no "user" thread property, because
 * greet's answer and the interceptor test depend on it.
 */
package electric.soap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import electric.glue.context.ServiceContext;
import electric.glue.context.ThreadContext;
import electric.registry.Registry;
import electric.service.IService;
import electric.soap.local.reference.SOAPLocalTransport;
import electric.util.Context;
import electric.util.XURL;
import electric.util.holder.java.lang.ArrayOfStringInOut;
import electric.util.holder.java.lang.ArrayOfStringOut;
import electric.util.interceptor.ReceiveThreadContext;
import electric.util.interceptor.SendThreadContext;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.xml.dom.DomUtils;
import electric.xml.dom.WriterUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * a published object called in-process through proxies and raw SOAP messages.
 */
public class LocalCallTest implements ISOAPConstants
{
  /**
   * Body of an rpc-encoded add(2, 3) request; its e and xsi prefixes are declared only by the
   * envelope that send wraps around it.
   */
  private static final String ADD = "<n:add xmlns:n='urn:calc/' e:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><arg0 xsi:type='xsd:int'>2</arg0><arg1 xsi:type='xsd:int'>3</arg1></n:add>";

  @BeforeClass
  public static void publish() throws Exception
  {
    Product.startup();
    Registry.publish( "calc", new Calculator() );
    ServiceContext context = new ServiceContext();
    context.setDocumentStyle();
    // Only ICalculator's methods are exposed here, and the context turns the service's messages to
    // document style.
    Registry.publish( "doc", new Calculator(), new Class[]{ ICalculator.class }, context );
  }

  @Before
  public void clearThreadContext()
  {
    // greet appends " from <user>" while this property is set and leaves "server" behind itself,
    // so without the reset one test's value could turn the expected "hello bob" into something
    // else.
    ThreadContext.removeProperties( "user" );
  }

  @Test
  public void rpcEncodedCalls() throws Exception
  {
    check( (ICalculator) Registry.bind( "calc", ICalculator.class ) );
  }

  @Test
  public void documentLiteralCalls() throws Exception
  {
    check( (ICalculator) Registry.bind( "/doc", ICalculator.class ) );
  }

  /**
   * Makes one call of each shape: primitives, a string, a bean whose fields travel by value, an
   * int array, an out holder that starts empty, and an in-out holder whose value the answer
   * replaces.
   */
  private static void check( ICalculator calculator )
  {
    assertEquals( 5, calculator.add( 2, 3 ) );
    assertEquals( "hello bob", calculator.greet( "bob" ) );
    Point point = calculator.move( new Point( 1, 2 ), 3 );
    assertEquals( 4, point.x );
    assertEquals( 2, point.y );
    assertArrayEquals( new int[]{ 2, 4, 6 }, calculator.twice( new int[]{ 1, 2, 3 } ) );
    ArrayOfStringOut words = new ArrayOfStringOut();
    calculator.split( "a b", words );
    assertArrayEquals( new String[]{ "a", "b" }, words.value );
    ArrayOfStringInOut order = new ArrayOfStringInOut( new String[]{ "x", "y" } );
    calculator.reverse( order );
    assertArrayEquals( new String[]{ "y", "x" }, order.value );
  }

  @Test
  public void bindsByWsdlUrlAndInvokesByName() throws Throwable
  {
    File file = File.createTempFile( "calc", ".wsdl" );
    file.deleteOnExit();
    // The published WSDL is written to a temporary file so that the binding below starts from a
    // file URI rather than the registry name.
    WriterUtils.write( ((IService) Registry.get( "calc" )).getWSDL().getDocument(), file );
    // invoke takes its arguments as strings, which the WSDL's int types convert, and the answer
    // comes back as an Integer equal to 5.
    assertEquals( 5, Registry.bind( file.toURI().toString(), new Context() ).invoke( "add", new String[]{ "2", "3" } ) );
  }

  @Test
  public void exceptionComesBackAsFault() throws Exception
  {
    try
    {
      ((ICalculator) Registry.bind( "calc", ICalculator.class )).divide( 1, 0 );
      fail();
    }
    catch( SOAPException exception )
    {
      assertEquals( "/ by zero", exception.getMessage() );
      assertEquals( "Server", exception.getFaultInfo().getCode() );
    }
  }

  @Test
  public void soap12RequestGetsSoap12Answer() throws Exception
  {
    // The request uses the SOAP 1.2 envelope namespace, so the answer must use it too; the sum
    // sits in the Result element of the body's first child.
    SOAPMessage response = send( SOAP12_ENVELOPE, ADD );
    assertEquals( SOAP12_ENVELOPE, response.getSoapVersion() );
    assertEquals( "5", DomUtils.getString( DomUtils.getFirstElement( response.getBody() ), "Result" ) );
  }

  @Test
  public void unknownOperationIsClientFault() throws Exception
  {
    // The service has no operation named nothing, which the server blames on the request and
    // reports as a Client fault.
    SOAPMessage response = send( SOAP11_ENVELOPE, "<n:nothing xmlns:n='urn:calc/' e:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'/>" );
    assertEquals( "Client", SOAPFaultInfo.create( response ).getCode() );
  }

  @Test
  public void unacceptableVersionGetsVersionMismatch() throws Exception
  {
    // An envelope namespace the server does not accept brings back a SOAP 1.1 VersionMismatch
    // fault that also carries an Upgrade header.
    SOAPMessage response = send( "urn:soap", ADD );
    assertEquals( SOAP11_ENVELOPE, response.getSoapVersion() );
    assertEquals( "VersionMismatch", SOAPFaultInfo.create( response ).getCode() );
    assertNotNull( response.getHeaderElement( SOAP11_ENVELOPE, "Upgrade" ) );
  }

  @Test
  public void loggingHandlerWritesRequestAndResponse() throws Exception
  {
    ICalculator calculator = (ICalculator) Registry.bind( "calc", ICalculator.class );
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // System.out is swapped for a buffer while the SOAP log event is on; both are restored in the
    // finally block, so a failing call cannot leave logging on or output redirected.
    System.setOut( new PrintStream( output ) );
    Log.addEvent( "SOAP" );

    try
    {
      calculator.add( 1, 1 );
    }
    finally
    {
      Log.removeEvent( "SOAP" );
      System.setOut( out );
    }

    // (?s) lets .* cross line breaks; the pattern needs the request entry with the add element to
    // come before the response entry with its Result element.
    assertTrue( output.toString().matches( "(?s)LOG.SOAP: request for calc.*<n:add .*LOG.SOAP: response from calc.*<Result .*" ) );
  }

  @Test
  public void interceptorsCarryTheThreadContextBothWays() throws Exception
  {
    Vector seen = new Vector();
    // Records the "user" header of each message it sees; it is registered once outbound and once
    // inbound, so seen holds the value sent and then the value returned.
    ISOAPInterceptor recorder = ( message, context ) -> seen.add( DomUtils.getString( message.getHeaderElement( "user" ) ) );
    Context serviceContext = new Context();
    // On receipt the service copies the header into its thread context, and on reply it sends its
    // own thread value back as a header.
    serviceContext.addProperty( "inboundSoapRequestInterceptor", new ReceiveThreadContext( "user" ) );
    serviceContext.addProperty( "outboundSoapResponseInterceptor", new SendThreadContext( "user" ) );
    Registry.publish( "context", new Calculator(), null, serviceContext );
    Context proxyContext = new Context();
    // Registration order matters: SendThreadContext must add the header before the recorder reads
    // it, and on the way back the recorder reads the header before ReceiveThreadContext copies it
    // into this thread.
    proxyContext.addProperty( "outboundSoapRequestInterceptor", new SendThreadContext( "user" ) );
    proxyContext.addProperty( "outboundSoapRequestInterceptor", recorder );
    proxyContext.addProperty( "inboundSoapResponseInterceptor", recorder );
    proxyContext.addProperty( "inboundSoapResponseInterceptor", new ReceiveThreadContext( "user" ) );
    ThreadContext.setProperty( "user", "bob" );

    // bob goes out in the header and greet answers with it, then sets "server", which comes back:
    // the recorder saw bob then server, and this thread ends up holding server.
    assertEquals( "hello x from bob", ((ICalculator) Registry.bind( "context", ICalculator.class, proxyContext )).greet( "x" ) );
    assertEquals( "[bob, server]", seen.toString() );
    assertEquals( "server", ThreadContext.getProperty( "user" ) );
  }

  @Test
  public void responseHeaderThatMustBeUnderstoodIsAFault() throws Exception
  {
    Context serviceContext = new Context();
    // Adds a lock header marked mustUnderstand to every response; the proxy does not understand
    // it, so even a successful divide(4, 2) must end in a MustUnderstand fault.
    ISOAPInterceptor locker = ( message, context ) -> DomUtils.setAttribute( DomUtils.addElement( message.addHeader(), "lock" ), "soap", "mustUnderstand", "1" );
    serviceContext.addProperty( "outboundSoapResponseInterceptor", locker );
    Registry.publish( "locked", new Calculator(), null, serviceContext );

    try
    {
      ((ICalculator) Registry.bind( "locked", ICalculator.class )).divide( 4, 2 );
      fail();
    }
    catch( SOAPException exception )
    {
      assertEquals( "MustUnderstand", exception.getFaultInfo().getCode() );
    }
  }

  private static SOAPMessage send( String version, String body ) throws Exception
  {
    // Wraps the body in an envelope of the given namespace and declares the e, xsi and xsd
    // prefixes that the bodies use.
    String xml = "<e:Envelope xmlns:e='" + version + "' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'><e:Body>" + body + "</e:Body></e:Envelope>";
    SOAPMessage request = new SOAPMessage();
    // The bytes are parsed with default optimizations and no WSDL, the way an incoming message
    // would be read.
    request.setBytes( xml.getBytes( "UTF-8" ), new SOAPOptimizations(), null );
    // The local transport passes the request directly to the "calc" service and returns its answer
    // or fault as a message, with no proxy to turn faults into exceptions.
    return new SOAPLocalTransport( new XURL( "calc" ), (IService) Registry.get( "calc" ) ).handle( request, new Context() );
  }
}
