/*
 * checks the order in which configured soap modules run around calls to a calculator.
 * publishAndConfigure makes the modules application current, publishes two calculators and writes
 * the WSDL of one to a file. It then loads a config with server modules a, b and c, handler h, and
 * client modules x and y. Each module and handler appends to the shared seen list, which clear
 * empties before every test, and each test compares that list after one call.
 */
package com.talrero.soap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import electric.application.Applications;
import electric.glue.context.ServiceContext;
import electric.glue.std.config.SOAPModuleConfig;
import electric.registry.Registry;
import electric.service.IService;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPException;
import electric.util.Context;
import electric.xml.dom.DomUtils;
import electric.xml.dom.WriterUtils;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * soap modules read from a config document by SOAPModuleConfig, run around in-process calls.
 * the tests run in an application of their own, so its modules touch no other test.
 */
public class SOAPModulesTest
{
  private static String wsdl;

  /**
   * makes the application of a servlet context with the name current in this thread.
   */
  public static void useApplication( String name )
  {
    // the proxy answers hashCode with 1, equals by identity and every other method with name, so
    // only methods whose return type can hold a String work on it.
    Applications.setCurrentApplication( (ServletContext) Proxy.newProxyInstance( SOAPModulesTest.class.getClassLoader(), new Class[]{ ServletContext.class },
      ( proxy, method, args ) -> method.getName().equals( "hashCode" ) ? (Object) 1 : method.getName().equals( "equals" ) ? (Object) (proxy == args[ 0 ]) : name ) );
  }

  public static void configure( String modules ) throws Throwable
  {
    // wraps the fragment, so configure("<server/>") parses
    // <config><soapModules><server/></soapModules></config>.
    new SOAPModuleConfig().config( DomUtils.parse( ("<config><soapModules>" + modules + "</soapModules></config>").getBytes( "UTF-8" ) ).getDocumentElement() );
  }

  private static String module( String name, Class type, int priority, String more )
  {
    // for module("b", RecordingModule.class, 2, "") this gives a module b of that class at
    // priority 2, not required, with the property tag set to b.
    return "<module name='" + name + "'><class>" + type.getName() + "</class><priority>" + priority + "</priority><required>false</required><property name='tag'>" + name + "</property>" + more + "</module>";
  }

  @BeforeClass
  public static void publishAndConfigure() throws Throwable
  {
    useApplication( "modules" );
    Registry.publish( "modules/calc", new Calculator() );
    ServiceContext grouped = new ServiceContext();
    grouped.setProperty( "soapModuleGroup", "extra" );
    Registry.publish( "modules/grouped", new Calculator(), null, grouped );
    // the WSDL file has to exist before configure, since its URI becomes the location that the
    // client group far is tied to.
    File file = File.createTempFile( "calc", ".wsdl" );
    file.deleteOnExit();
    WriterUtils.write( ((IService) Registry.get( "modules/calc" )).getWSDL().getDocument(), file );
    wsdl = file.toURI().toString();
    // server group all is global and extra applies to the service naming it; client group near is
    // global and far is tied to the WSDL location.
    configure( "<server global='all'>"
      + module( "a", RecordingModule.class, 1, "<role>urn:modules:next</role><property name='understand'>{urn:h}known</property>" )
      + module( "b", RecordingModule.class, 2, "" ) + module( "c", RecordingModule.class, 0, "" ) + module( "h", RecordingHandler.class, 3, "" )
      + "<group name='all'><module ref='b'/><module ref='a'/></group><group name='extra'><module ref='c'/><module ref='h'/></group></server>"
      + "<client global='near'>" + module( "x", RecordingModule.class, 1, "" ) + module( "y", RecordingModule.class, 2, "" )
      + "<group name='near'><module ref='x'/></group><group name='far'><module ref='y'/></group><wsdl location='" + wsdl + "' group='far'/></client>" );
  }

  @AfterClass
  public static void leaveApplication()
  {
    Applications.unsetCurrentApplication();
  }

  @Before
  public void clear()
  {
    // seen is static and survives between tests, so it is emptied first.
    RecordingModule.seen.clear();
  }

  private static ICalculator bind( String path, Context context ) throws Exception
  {
    return (ICalculator) Registry.bind( path, ICalculator.class, context );
  }

  @Test
  public void modulesRunByPriorityOnTheRequestAndBackOnTheResponse() throws Exception
  {
    assertEquals( 5, bind( "modules/calc", new Context() ).add( 2, 3 ) );
    // on the request the lower priority runs first, a at 1 before b at 2, after the client module
    // x; the response passes through them in reverse.
    assertEquals( "[x:request, a:request, b:request, b:response, a:response, x:response]", RecordingModule.seen.toString() );
  }

  @Test
  public void aFaultGoesBackThroughHandleFault() throws Exception
  {
    try
    {
      bind( "modules/calc", new Context() ).divide( 1, 0 );
      fail();
    }
    catch( SOAPException exception )
    {
      // the server modules get handleFault in reverse order, while the client module x records a
      // response.
      assertEquals( "[x:request, a:request, b:request, b:fault, a:fault, x:response]", RecordingModule.seen.toString() );
    }
  }

  @Test
  public void theGroupOfAServiceAddsItsModulesAndAJaxRpcHandler() throws Exception
  {
    assertEquals( 5, bind( "modules/grouped", new Context() ).add( 2, 3 ) );
    // group extra adds c at 0 and h at 3, so the request order is c, a, b, h and the response
    // order is its reverse.
    assertEquals( "[x:request, c:request, a:request, b:request, h:request:add, h:response, b:response, a:response, c:response, x:response]", RecordingModule.seen.toString() );
  }

  @Test
  public void aFaultThrownByAHandlerIsTheReply() throws Exception
  {
    try
    {
      bind( "modules/grouped", new Context() ).divide( 4, 2 );
      fail();
    }
    catch( SOAPException exception )
    {
      assertEquals( "Client", exception.getFaultInfo().getCode() );
      // h throws before recording, so there is no h entry; b, a and c get the fault, and the code
      // is the Client of its SOAPFaultException.
      assertEquals( "[x:request, c:request, a:request, b:request, b:fault, a:fault, c:fault, x:response]", RecordingModule.seen.toString() );
    }
  }

  @Test
  public void clientModulesOfAWsdlRunOnlyForProxiesBoundToIt() throws Exception
  {
    bind( wsdl, new Context() ).add( 1, 1 );
    // bound through the WSDL, y of group far joins x, after x on the request and before it on the
    // response.
    assertEquals( "[x:request, y:request, a:request, b:request, b:response, a:response, y:response, x:response]", RecordingModule.seen.toString() );
  }

  @Test
  public void aHeaderForTheRoleOfTheModulesOrWithoutAnActorMustBeUnderstood() throws Exception
  {
    // each pair is the actor to send and the role expected in the fault; with no actor the role is
    // the next actor URI.
    String[][] actorAndRole = { { "urn:modules:next", "urn:modules:next" }, { null, "http://schemas.xmlsoap.org/soap/actor/next" } };
    for( String[] expected : actorAndRole )
    {
      // {urn:h}known is the header that module a's understand property names, so this call returns
      // 2; h:unknown is not named there and draws the MustUnderstand fault.
      assertEquals( 2, bind( "modules/calc", header( "known", expected[ 0 ] ) ).divide( 4, 2 ) );

      try
      {
        bind( "modules/calc", header( "unknown", expected[ 0 ] ) ).divide( 4, 2 );
        fail();
      }
      catch( SOAPException exception )
      {
        assertEquals( "MustUnderstand", exception.getFaultInfo().getCode() );
        assertEquals( expected[ 1 ], exception.getFaultInfo().getRole() );
      }
    }
  }

  private static Context header( String name, String actor )
  {
    ISOAPInterceptor adder = ( message, context ) -> {
      org.w3c.dom.Element header = message.addHeaderElement( "urn:h", "h", name );
      if( actor != null )
        header.setAttributeNS( message.getSoapVersion(), "soap:actor", actor );
      header.setAttributeNS( message.getSoapVersion(), "soap:mustUnderstand", "1" );
    };
    Context context = new Context();
    context.addProperty( "outboundSoapRequestInterceptor", adder );
    return context;
  }
}
