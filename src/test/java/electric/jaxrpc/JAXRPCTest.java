/*
 * Exercises the JAX-RPC client API against calculator services published in this process. A
 * class-level setup publishes two of them and writes each generated WSDL to a temporary file, and
 * each test builds a Service from a WSDL location or from none before calling through typed ports,
 * stubs or dynamic calls. One published copy answers add with -1, so a result shows which endpoint
 * served it. Handler chains are set in code, through stub properties, through a service context or
 * through a configuration document. The Tracer handler marks request arguments and results, so
 * each assertion string records the order in which the handlers ran.
 */
package electric.jaxrpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import electric.glue.context.ThreadContext;
import electric.glue.std.config.JAXRPCConfig;
import electric.registry.Registry;
import electric.service.IService;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.soap.SOAPException;
import electric.util.Context;
import electric.util.io.Streams;
import electric.util.string.Base64;
import electric.xml.dom.WriterUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceFactory;
import javax.xml.rpc.Stub;
import javax.xml.rpc.encoding.XMLType;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPEnvelope;

import com.sun.net.httpserver.HttpServer;

import example.HelloServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * JAX-RPC services, stubs, calls and handler chains on services published in this process.
 */
public class JAXRPCTest
{
  /**
   * QName of the service in the generated WSDL; newService asks for it by this name, so it must
   * match what the registry writes for a calculator.
   */
  static final QName SERVICE = new QName( "urn:calc/", "calc" );
  static final QName PORT = new QName( "urn:calc/", "ICalculatorPort" );
  /**
   * File URL of the WSDL of jaxrpc/calc, set once by the class setup before any test runs.
   */
  static URL wsdl;

  @BeforeClass
  public static void publish() throws Exception
  {
    // jaxrpc/other is published only so that stubs can be redirected to a service whose add
    // answers -1.
    wsdl = publish( "jaxrpc/calc", new Context() );
    publish( "jaxrpc/other", new Context() );
  }

  static URL publish( String path, Context context ) throws Exception
  {
    // Publishes an anonymous Calculator whose add gives -1 when the path ends in other and the sum
    // otherwise: 2 and 3 give 5 on jaxrpc/calc and -1 on jaxrpc/other. The context carries options
    // such as the name of a server handler chain.
    Registry.publish( path, new Calculator()
    {
      public int add( int a, int b )
      {
        return path.endsWith( "other" ) ? -1 : a + b;
      }
    }, new Class[]{ ICalculator.class }, context );
    // The service's generated WSDL goes to a temporary file that is removed on exit, and
    // ServiceFactory reads that file through its URL.
    File file = File.createTempFile( "calc", ".wsdl" );
    file.deleteOnExit();
    WriterUtils.write( ((IService) Registry.get( path )).getWSDL().getDocument(), file );
    return file.toURI().toURL();
  }

  static Service newService( URL url ) throws Exception
  {
    return ServiceFactory.newInstance().createService( url, SERVICE );
  }

  @Before
  public void clearThreadContext()
  {
    // Removes the thread's user property before each test, so the value the one-way test reads can
    // only come from that test's own calls.
    ThreadContext.removeProperties( "user" );
  }

  @Test
  public void serviceFromWsdlListsPortsAndGivesTypedPort() throws Exception
  {
    Service service = newService( wsdl );
    Iterator ports = service.getPorts();
    // The WSDL has one port, so the iterator yields PORT and then ends; getPort by interface alone
    // finds that same port.
    assertEquals( PORT, ports.next() );
    assertTrue( !ports.hasNext() );
    assertEquals( 5, ((ICalculator) service.getPort( ICalculator.class )).add( 2, 3 ) );
  }

  @Test
  public void stubPropertiesReachTheReferenceChain() throws Exception
  {
    Vector users = new Vector();
    Stub stub = (Stub) newService( wsdl ).getPort( PORT, ICalculator.class );
    // Pointing the endpoint at jaxrpc/other makes add answer -1, which shows that the property
    // overrides the address in the WSDL.
    stub._setProperty( Stub.ENDPOINT_ADDRESS_PROPERTY, "/jaxrpc/other" );
    stub._setProperty( Stub.USERNAME_PROPERTY, "bob" );
    stub._setProperty( Stub.PASSWORD_PROPERTY, "secret" );
    // The client handler finds the stub's user name and password under authUser and authPassword
    // in the internal context. It returns the result of Vector.add, which is true, so the chain
    // goes on to the call.
    stub._setProperty( "clientHandler", new GenericHandler()
    {
      public QName[] getHeaders()
      {
        return null;
      }

      public boolean handleRequest( MessageContext context )
      {
        Context proxyContext = (Context) context.getProperty( "internalContext" );
        return users.add( proxyContext.getProperty( "authUser" ) + ":" + proxyContext.getProperty( "authPassword" ) );
      }
    } );
    assertEquals( -1, ((ICalculator) stub).add( 2, 3 ) );
    // A single entry means the handler ran once, for the one request.
    assertEquals( "[bob:secret]", users.toString() );
  }

  @Test
  public void dynamicCallsWithOutputParameters() throws Exception
  {
    Service service = newService( wsdl );
    // An operation can be named by a QName or by its local name; invoke returns the operation's
    // return value, here 5.
    assertEquals( 5, service.createCall( PORT, new QName( "urn:calc/", "add" ) ).invoke( new Object[]{ 2, 3 } ) );
    Call call = service.createCall( PORT, "split" );
    // split returns nothing, so invoke gives null and the pieces of the argument come back as the
    // output parameter arg1.
    assertEquals( null, call.invoke( new Object[]{ "a b" } ) );
    assertArrayEquals( new String[]{ "a", "b" }, (String[]) call.getOutputParams().get( "arg1" ) );
    call = service.createCall( PORT, "reverse" );
    call.invoke( new Object[]{ new String[]{ "x", "y" } } );
    // For reverse, the reversed array is the first entry of the output values list.
    assertArrayEquals( new String[]{ "y", "x" }, (String[]) call.getOutputValues().get( 0 ) );
  }

  @Test
  public void oneWayCallsDropTheAnswer() throws Exception
  {
    Call call = newService( wsdl ).createCall( PORT, "divide" );

    try
    {
      // A two-way call brings the server's division error back as a SOAPException carrying the
      // ArithmeticException message.
      call.invoke( new Object[]{ 1, 0 } );
      fail();
    }
    catch( SOAPException exception )
    {
      assertEquals( "/ by zero", exception.getMessage() );
    }

    // The same call made one-way raises nothing, because the fault is dropped along with the
    // answer.
    call.invokeOneWay( new Object[]{ 1, 0 } );
    newService( wsdl ).createCall( PORT, "greet" ).invokeOneWay( new Object[]{ "bob" } );
    // After the one-way calls the thread's user property reads server; it was removed before the
    // test, so one of these calls set it.
    assertEquals( "server", ThreadContext.getProperty( "user" ) );

    try
    {
      // A one-way call records no output parameters, so asking for them throws JAXRPCException.
      call.getOutputParams();
      fail();
    }
    catch( JAXRPCException exception )
    {
    }
  }

  @Test
  public void callWithoutWsdlIsWrittenFromItsParameters() throws Exception
  {
    Call call = ServiceFactory.newInstance().createService( SERVICE ).createCall();
    // With no WSDL, isParameterAndReturnSpecRequired reports true, so the endpoint, operation,
    // parameters and return type below must all be set before invoke.
    assertTrue( call.isParameterAndReturnSpecRequired( null ) );
    call.setTargetEndpointAddress( "/jaxrpc/calc" );
    call.setOperationName( new QName( "urn:calc/", "add" ) );
    call.addParameter( "arg0", XMLType.XSD_INT, ParameterMode.IN );
    call.addParameter( "arg1", XMLType.XSD_INT, ParameterMode.IN );
    call.setReturnType( XMLType.XSD_INT );
    assertEquals( 5, call.invoke( new Object[]{ 2, 3 } ) );
  }

  @Test
  public void handlerChainSetInCodeRunsOnTheClient() throws Exception
  {
    Service service = newService( wsdl );
    Map config = new HashMap();
    config.put( "name", "C" );
    // The HandlerInfo gives Tracer the name C through its config map and passes no headers; the
    // chain is registered for PORT on this Service.
    service.getHandlerRegistry().setHandlerChain( PORT, Collections.singletonList( new HandlerInfo( Tracer.class, config, null ) ) );
    // Trace: the request handler turns arg0 bob into bob+C, the service greets it as hello bob+C,
    // and the response handler then appends -C to the result.
    assertEquals( "hello bob+C-C", ((ICalculator) service.getPort( PORT, ICalculator.class )).greet( "bob" ) );
  }

  @Test
  public void handlerChainsFromTheConfigDocumentRunOnClientAndServer() throws Throwable
  {
    Context context = new Context();
    context.setProperty( "handler-chain", "traced" );
    // The context names the server chain traced, which the configuration document below defines.
    URL traced = publish( "jaxrpc/traced", context );
    Service service = ServiceFactory.newInstance().createService( traced, new QName( "urn:traced/", "traced" ) );
    String handler = "<handler><handler-class>electric.jaxrpc.Tracer</handler-class><init-param><param-name>name</param-name><param-value>%s</param-value></init-param></handler>";
    // The document holds a client chain keyed by this WSDL's location and a server chain named
    // traced, each with one Tracer whose name comes from its init-param.
    String xml = "<config><handlers><client><wsdl><location>" + traced + "</location><handler-chain>" + String.format( handler, "C" ) + "</handler-chain></wsdl></client>"
      + "<server><handler-chain><handler-chain-name>traced</handler-chain-name>" + String.format( handler, "S" ) + "</handler-chain></server></handlers></config>";
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware( true );
    new JAXRPCConfig().config( factory.newDocumentBuilder().parse( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ) ).getDocumentElement() );
    // The handlers nest: C marks the request on the client, S marks it on the server, then S marks
    // the result before C does, which gives +C+S-S-C.
    assertEquals( "hello bob+C+S-S-C", ((ICalculator) service.getPort( ICalculator.class )).greet( "bob" ) );
  }

  @Test
  public void soapRolesOfEveryHandlerInAConfiguredChainAreInForce() throws Throwable
  {
    Context context = new Context();
    context.setProperty( "handler-chain", "roled" );
    URL roled = publish( "jaxrpc/roled", context );
    // The second slot takes an optional soap-role element for that handler.
    String handler = "<handler><handler-class>electric.jaxrpc.Tracer</handler-class><init-param><param-name>name</param-name><param-value>%s</param-value></init-param>%s</handler>";
    String xml = "<config><handlers><server><handler-chain><handler-chain-name>roled</handler-chain-name>"
      + String.format( handler, "A", "<soap-role>urn:r</soap-role>" ) + String.format( handler, "B", "" ) + "</handler-chain></server></handlers></config>";
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware( true );
    new JAXRPCConfig().config( factory.newDocumentBuilder().parse( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ) ).getDocumentElement() );
    Service service = ServiceFactory.newInstance().createService( roled, new QName( "urn:roled/", "roled" ) );
    // Only A declares the role urn:r, yet both A and B report it, so each handler in the chain
    // sees the roles of the whole chain. B runs after A on the request and before A on the
    // response.
    assertEquals( "hello bob+A[urn:r]+B[urn:r]-B[urn:r]-A[urn:r]", ((ICalculator) service.getPort( ICalculator.class )).greet( "bob" ) );
  }

  @Test
  public void headerThatMustBeUnderstoodNeedsAServerHandlerThatDoes() throws Exception
  {
    // Same namespace and local name as the header that the client handler adds below.
    QName lock = new QName( "urn:lock", "lock" );
    Context context = new Context();
    // This first server handler understands no header.
    context.setProperty( "serverHandler", new Tracer( "S", new QName[ 0 ] ) );
    Registry.publish( "jaxrpc/locked", new Calculator(), new Class[]{ ICalculator.class }, context );
    // The stub is built from the calc WSDL and then redirected to jaxrpc/locked.
    Stub stub = (Stub) newService( wsdl ).getPort( ICalculator.class );
    stub._setProperty( Stub.ENDPOINT_ADDRESS_PROPERTY, "/jaxrpc/locked" );
    stub._setProperty( "clientHandler", new GenericHandler()
    {
      public QName[] getHeaders()
      {
        return null;
      }

      public boolean handleRequest( MessageContext context )
      {
        try
        {
          SOAPEnvelope envelope = ((SOAPMessageContext) context).getMessage().getSOAPPart().getEnvelope();
          // Adds a lock header marked mustUnderstand to each outgoing request.
          envelope.addHeader().addHeaderElement( envelope.createName( "lock", "l", "urn:lock" ) ).setMustUnderstand( true );
          return true;
        }
        catch( Exception exception )
        {
          throw new JAXRPCException( exception );
        }
      }
    } );

    try
    {
      ((ICalculator) stub).divide( 4, 2 );
      fail();
    }
    catch( SOAPException exception )
    {
      // No server handler lists the lock header, so the call fails with a MustUnderstand fault.
      assertEquals( "MustUnderstand", exception.getFaultInfo().getCode() );
    }

    ((IService) Registry.get( "jaxrpc/locked" )).getContext().setProperty( "serverHandler", new Tracer( "S", new QName[]{ lock } ) );
    // After the service context's serverHandler is replaced by a Tracer that lists the lock
    // header, the same header is accepted and the request and response both pass through S.
    assertEquals( "hello bob+S-S", ((ICalculator) stub).greet( "bob" ) );
  }

  @Test
  public void readmeServerOverHttpThroughAGateThatWantsAPassword() throws Exception
  {
    // HelloServer.main is started at most once per process. Its thread is a daemon so it can't
    // keep the JVM alive, and its exceptions are ignored. The loop waits up to 100 times 50 ms,
    // that is 5 seconds, for hello to be published.
    if( Registry.get( "hello" ) == null )
    {
      Thread main = new Thread( () -> { try { HelloServer.main( new String[ 0 ] ); } catch( Exception exception ) {} } );
      main.setDaemon( true );
      main.start();
      for( int i = 0; i < 100 && Registry.get( "hello" ) == null; i++ )
        Thread.sleep( 50 );
    }

    // The gate listens on a free localhost port. It answers 401 with a Basic challenge and no body
    // unless the Authorization header carries the expected user and password. Otherwise it relays
    // the body, Content-Type and SOAPAction to the hello service and returns that service's answer
    // with status 200.
    HttpServer gate = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
    gate.createContext( "/", exchange -> {
      byte[] request = Streams.readFully( exchange.getRequestBody() );

      if( !("Basic " + Base64.toBase64( "bob:secret".getBytes() )).equals( exchange.getRequestHeaders().getFirst( "Authorization" ) ) )
      {
        exchange.getResponseHeaders().set( "WWW-Authenticate", "Basic realm=\"gate\"" );
        exchange.sendResponseHeaders( 401, -1 );
        exchange.close();
        return;
      }

      HttpURLConnection connection = (HttpURLConnection) new URL( "http://localhost:8004/soap/hello" ).openConnection();
      connection.setDoOutput( true );
      connection.setRequestProperty( "Content-Type", exchange.getRequestHeaders().getFirst( "Content-Type" ) );
      connection.setRequestProperty( "SOAPAction", exchange.getRequestHeaders().getFirst( "SOAPAction" ) );
      connection.getOutputStream().write( request );
      byte[] body = Streams.readFully( connection.getInputStream() );
      exchange.getResponseHeaders().set( "Content-Type", connection.getContentType() );
      exchange.sendResponseHeaders( 200, body.length );
      exchange.getResponseBody().write( body );
      exchange.close();
    } );
    gate.start();

    try
    {
      Service service = ServiceFactory.newInstance().createService( new URL( "http://localhost:8004/soap/hello.wsdl" ), new QName( "urn:hello/", "hello" ) );
      Stub stub = (Stub) service.getPort( HelloServer.IGreeter.class );
      // A direct call through the endpoint in the WSDL needs no credentials.
      assertEquals( "Hello, World!", ((HelloServer.IGreeter) stub).greet( "World" ) );
      // Once the stub points at the gate, the call succeeds only if the stub sends Basic
      // credentials that match the ones the gate checks.
      stub._setProperty( Stub.ENDPOINT_ADDRESS_PROPERTY, "http://localhost:" + gate.getAddress().getPort() + "/hello" );
      stub._setProperty( Stub.USERNAME_PROPERTY, "bob" );
      stub._setProperty( Stub.PASSWORD_PROPERTY, "secret" );
      assertEquals( "Hello, gate!", ((HelloServer.IGreeter) stub).greet( "gate" ) );
      // A dynamic call on the same Service uses the endpoint in the WSDL, not the stub's gate
      // address.
      assertEquals( 5, service.createCall( new QName( "urn:hello/", "HelloServer_IGreeterPort" ), "add" ).invoke( new Object[]{ 2, 3 } ) );
    }
    finally
    {
      // Stops the gate at once, whether or not the assertions passed.
      gate.stop( 0 );
    }
  }
}
