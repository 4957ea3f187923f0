package electric.server.jms;

import static org.junit.Assert.*;

import electric.registry.Registry;
import electric.server.Servers;
import electric.service.IService;
import electric.soap.SOAPException;
import electric.soap.SOAPFaultInfo;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.async.Async;
import electric.util.jms.JMSUtil;
import electric.util.product.Product;
import electric.xml.dom.DomUtils;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TemporaryQueue;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.region.Region;
import org.apache.activemq.broker.region.RegionBroker;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * a published object served over JMS by the dispatcher, past the licence check that JMS.startup
 * makes, as JMS.startup would start it for jms:///application2; called raw and through proxies.
 */
public class SOAPOverJMSTest
{
  static final String FACTORY = "GlueQueueConnectionFactory/application2";
  static final String QUEUE = "GlueQueue/application2";
  /**
   * Body of an rpc-encoded getRate call from usd; the target currency fills %s.
   */
  static final String RATE = "<n:getRate xmlns:n='urn:exchange/' e:encodingStyle='http://schemas.xmlsoap.org/soap/encoding/'><arg0 xsi:type='xsd:string'>usd</arg0><arg1 xsi:type='xsd:string'>%s</arg1></n:getRate>";
  /**
   * Client side of the exchange, opened by serve and shared by every test.
   */
  static QueueConnection client;
  static QueueSession session;
  static Queue requests;

  @BeforeClass
  public static void serve()
    throws Exception
  {
    Product.startup();
    IJMSAdapter adapter = JMS.getAdapter();
    adapter.startup( new Context() );
    QueueConnection connection = JMS.getQConnection( adapter.getQueueConnectionFactory( FACTORY, true ), true );
    requests = adapter.getQueue( QUEUE, true );
    new JMSDispatcher().startDispatch( new JMSContext( new XURL( "jms:///application2" ), "/", connection,
      connection.createQueueSession( false, Session.AUTO_ACKNOWLEDGE ), requests, QUEUE, FACTORY ) );
    Registry.publish( "exchange", new Exchange() );
    client = adapter.getQueueConnectionFactory( FACTORY, false ).createQueueConnection();
    client.start();
    session = client.createQueueSession( false, Session.AUTO_ACKNOWLEDGE );
  }

  @AfterClass
  public static void stop()
    throws Exception
  {
    client.close();
    JMS.shutdown();
    // After shutdown, no server answers for the exchange path.
    assertNull( Servers.getServerForPath( new XURL( "jms:///application2/exchange" ) ) );
  }

  /** puts the message on the request queue and returns the reply */
  static BytesMessage request( BytesMessage message )
    throws Exception
  {
    // Each request gets a new temporary queue, so the reply to one request can't reach another;
    // JMSReplyTo tells the dispatcher where to answer.
    TemporaryQueue replies = session.createTemporaryQueue();
    message.setJMSReplyTo( replies );
    session.createSender( requests ).send( message );
    // Waits up to 10 seconds; null means no reply came, and the assertion then fails.
    BytesMessage reply = (BytesMessage) session.createReceiver( replies ).receive( 10000 );
    assertNotNull( reply );
    return reply;
  }

  static byte[] envelope( String to )
    throws Exception
  {
    return ("<e:Envelope xmlns:e='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'><e:Body>" + String.format( RATE, to ) + "</e:Body></e:Envelope>").getBytes( "UTF-8" );
  }

  static SOAPMessage call( String to )
    throws Exception
  {
    BytesMessage message = session.createBytesMessage();
    message.writeBytes( envelope( to ) );
    // serviceURN names the published service that the envelope is for.
    message.setStringProperty( "serviceURN", "jms:///application2/exchange" );
    SOAPMessage response = new SOAPMessage();
    // The reply's bytes are parsed into a SOAPMessage for the assertions.
    response.setBytes( JMSUtil.getMessageBytes( request( message ) ), new SOAPOptimizations(), null );
    return response;
  }

  @Test
  public void soapRequestIsServedOnTheReplyQueue()
    throws Exception
  {
    // The rate is in the Result element of the response's first body element: 0.5 for usd to eur.
    assertEquals( "0.5", DomUtils.getString( DomUtils.getFirstElement( call( "eur" ).getBody() ), "Result" ) );
  }

  @Test
  public void faultComesBackAsFault()
    throws Exception
  {
    // yen has no rate, so Exchange throws and the reply is a Server fault whose reason is the
    // exception message.
    SOAPFaultInfo fault = SOAPFaultInfo.create( call( "yen" ) );
    assertEquals( "Server", fault.getCode() );
    assertEquals( "no rate from usd to yen", fault.getReason() );
  }

  @Test
  public void wsdlRequestGetsTheWSDL()
    throws Exception
  {
    BytesMessage message = session.createBytesMessage();
    // A message with a wsdlRequest property and no body asks for the WSDL at that URL, and the
    // reply body is the WSDL document.
    message.setStringProperty( "wsdlRequest", "jms:///application2/exchange.wsdl" );
    assertEquals( "definitions", DomUtils.parse( JMSUtil.getMessageBytes( request( message ) ) ).getDocumentElement().getLocalName() );
    // The same message is sent again for a service that doesn't exist, and the reply then carries
    // a wsdlNotFound property instead.
    message.setStringProperty( "wsdlRequest", "jms:///application2/none.wsdl" );
    assertEquals( "service does not exist", request( message ).getStringProperty( "wsdlNotFound" ) );
  }

  @Test
  public void proxyBoundToTheWsdlOverJMSCalls()
    throws Exception
  {
    // The proxy reads the WSDL over JMS and makes its calls over JMS too.
    IExchange exchange = (IExchange) Registry.bind( "jms:///application2/exchange.wsdl", IExchange.class );
    assertEquals( 0.5, exchange.getRate( "usd", "eur" ), 0 );
    Async rate = new Async(), fault = new Async();
    // An Async call returns 0 at once, and the rate arrives later through getResponse.
    assertEquals( 0, exchange.getRate( "usd", "eur", rate ), 0 );
    // The fault of this failing call goes to its Async, and getResponse rethrows it as a
    // SOAPException.
    exchange.getRate( "usd", "yen", fault );
    assertEquals( 0.5, rate.getResponse( 10000 ) );
    try
    {
      fault.getResponse( 10000 );
      fail();
    }
    catch( SOAPException exception )
    {
      assertEquals( "no rate from usd to yen", exception.getMessage() );
    }
  }

  @Test
  public void synchronousCallsLeaveNoTemporaryQueueBehind()
    throws Exception
  {
    // SOAP reference built straight from the endpoint and the service's WSDL, without a registry
    // bind.
    ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( new XURL( "jms:///application2/exchange" ), ((IService) Registry.get( "exchange" )).getWSDL(), new Context() );
    // Temporary queues in the embedded broker are counted before and after two synchronous calls;
    // equal counts show that each call's reply queue is gone afterwards.
    Region temporaryQueues = ((RegionBroker) BrokerRegistry.getInstance().lookup( "localhost" ).getRegionBroker()).getTempQueueRegion();
    int before = temporaryQueues.getDestinationMap().size();
    for( int i = 0; i < 2; i++ )
    {
      SOAPMessage request = new SOAPMessage();
      request.setBytes( envelope( "eur" ), new SOAPOptimizations(), null );
      assertEquals( "0.5", DomUtils.getString( DomUtils.getFirstElement( reference.handle( request, new Context() ).getBody() ), "Result" ) );
    }
    assertEquals( before, temporaryQueues.getDestinationMap().size() );
  }

  @Test
  public void asynchronousCallGetsItsResponseLater()
    throws Exception
  {
    XURL endpoint = new XURL( "jms:///application2/exchange" );
    ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( endpoint, ((IService) Registry.get( "exchange" )).getWSDL(), new Context() );
    SOAPMessage request = new SOAPMessage();
    request.setBytes( envelope( "eur" ), new SOAPOptimizations(), null );
    Async async = new Async();
    Context context = new Context();
    context.setProperty( "async", async );
    // With an Async in the context, handle returns null at once and delivers the response to the
    // Async, which is read with a 10 second limit.
    assertNull( reference.handle( request, context ) );
    SOAPMessage response = (SOAPMessage) async.getResponse( 10000 );
    assertEquals( "0.5", DomUtils.getString( DomUtils.getFirstElement( response.getBody() ), "Result" ) );
  }
}
