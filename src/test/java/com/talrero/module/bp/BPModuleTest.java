/*
 * runs the Basic Profile module on the server for in-process calls. configure makes an application
 * named bp current and loads a module config with two groups: warn, which logs through
 * LoggingViolationHandler, and enforce. publish puts a calculator under a group, in rpc or
 * document style, and binds a proxy to it, and logged captures standard output around one divide
 * call while the PROFILE log event is on. The reject test instead builds the service context from
 * a descriptor through BPInitializer and drives it with proxies that add headers.
 */
package com.talrero.module.bp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talrero.soap.module.SOAPModulesTest;

import electric.application.Applications;
import electric.glue.context.ServiceContext;
import electric.registry.Registry;
import electric.service.descriptor.ServiceDescriptor;
import electric.soap.Calculator;
import electric.soap.ICalculator;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPException;
import electric.util.Context;
import electric.util.log.Log;
import electric.xml.dom.DomUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * the Basic Profile module on the server: from the config document in warn and enforce
 * modes, and from a service descriptor in reject mode.
 */
public class BPModuleTest
{
  @BeforeClass
  public static void configure() throws Throwable
  {
    // made current before configure, so the modules configured next belong to the bp application.
    SOAPModulesTest.useApplication( "bp" );
    SOAPModulesTest.configure( "<server><module name='bp'><class>" + ServerBPSOAPModule.class.getName() + "</class><priority>1</priority><required>true</required></module>"
      + "<group name='warn'><module ref='bp'/><property name='claimConformance'>warn</property><property name='violationHandler'>com.talrero.module.bp.violations.LoggingViolationHandler</property></group>"
      + "<group name='enforce'><module ref='bp'/><property name='claimConformance'>enforce</property></group></server>" );
  }

  @AfterClass
  public static void leaveApplication()
  {
    // clears the current application so test classes run later in this JVM do not run inside bp.
    Applications.unsetCurrentApplication();
  }

  private static ICalculator publish( String path, String group, boolean document ) throws Exception
  {
    ServiceContext context = new ServiceContext();
    // names the group whose modules this service runs, warn or enforce here.
    context.setProperty( "soapModuleGroup", group );

    if( document )
      context.setDocumentStyle();

    Registry.publish( path, new Calculator(), new Class[]{ ICalculator.class }, context );
    return (ICalculator) Registry.bind( path, ICalculator.class );
  }

  private static String logged( ICalculator calculator ) throws Exception
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // output is swapped before the event is turned on and restored after it is turned off, in
    // finally, so a failed assertion still gives System.out back.
    System.setOut( new PrintStream( output ) );
    Log.addEvent( "PROFILE" );

    try
    {
      assertEquals( 2, calculator.divide( 4, 2 ) );
    }
    finally
    {
      Log.removeEvent( "PROFILE" );
      System.setOut( out );
    }

    return output.toString();
  }

  @Test
  public void warnModeLogsTheViolationsOfARequestAndPassesIt() throws Exception
  {
    // the document-style call logs nothing in warn mode, while the rpc call logs an R1006 line and
    // still returns 2 inside logged.
    assertEquals( "", logged( publish( "bp/doc", "warn", true ) ) );
    String log = logged( publish( "bp/rpc", "warn", false ) );
    assertTrue( log, log.contains( "R1006: " ) );
  }

  @Test
  public void enforceModeRejectsAViolatingRequestWithTheViolationsInTheDetail() throws Exception
  {
    try
    {
      publish( "bp/enforced", "enforce", false ).divide( 4, 2 );
      fail();
    }
    catch( SOAPException exception )
    {
      // enforce mode turns the same rpc request into a Client fault whose detail's first element
      // names the requirement R1006.
      assertEquals( "Client", exception.getFaultInfo().getCode() );
      assertEquals( "This message was not Basic Profile conformant.", exception.getMessage() );
      assertEquals( "R1006", DomUtils.getFirstElement( exception.getFaultInfo().getDetail() ).getAttribute( "requirement" ) );
    }
  }

  @Test
  public void rejectModeOfADescriptorRejectsARequestWithoutAClaimOrBreakingARule() throws Throwable
  {
    ServiceContext context = new ServiceContext();
    Element descriptor = DomUtils.parse( "<service><conformance><level>REJECT</level></conformance></service>".getBytes() ).getDocumentElement();
    // the descriptor's REJECT conformance level is applied to context, and the calculator is
    // published with that context and no interface list.
    new BPInitializer().create( new ServiceDescriptor( descriptor, context ), null );
    Registry.publish( "bp/rejecting", new Calculator(), null, context );
    // fault(null) binds without the interceptor, so the request carries no claim header and is
    // refused for that alone.
    assertEquals( "This message did not claim Basic Profile conformance.", fault( null ).getMessage() );
    // with a claim and mustUnderstand 1 on a header for another actor, the request passes and
    // divide returns 2.
    assertEquals( 2, bind( "1" ).divide( 4, 2 ) );
    // the same header with mustUnderstand true breaks the rule that the module reports as R1013.
    SOAPException exception = fault( "true" );
    assertEquals( "R1013", DomUtils.getFirstElement( exception.getFaultInfo().getDetail() ).getAttribute( "requirement" ) );
  }

  /**
   * a proxy whose requests claim conformance and carry a header for another node with the mustUnderstand value, if not null
   */
  private static ICalculator bind( String mustUnderstand ) throws Exception
  {
    // the interceptor adds a bp:Claim whose conformsTo is the profile namespace, then an h:trace
    // header for the actor urn:h:elsewhere that carries the given mustUnderstand text.
    ISOAPInterceptor claimer = ( message, context ) -> {
      DomUtils.setAttribute( message.addHeaderElement( IBPConstants.BASIC_PROFILE_NAMESPACE, "bp", "Claim" ), "conformsTo", IBPConstants.BASIC_PROFILE_NAMESPACE );
      Element trace = message.addHeaderElement( "urn:h", "h", "trace" );
      trace.setAttributeNS( message.getSoapVersion(), "soap:actor", "urn:h:elsewhere" );
      trace.setAttributeNS( message.getSoapVersion(), "soap:mustUnderstand", mustUnderstand );
    };
    Context context = new Context();

    // with null no interceptor is registered, so neither the claim nor the trace header is sent.
    if( mustUnderstand != null )
      context.addProperty( "outboundSoapRequestInterceptor", claimer );

    return (ICalculator) Registry.bind( "bp/rejecting", ICalculator.class, context );
  }

  private static SOAPException fault( String mustUnderstand ) throws Exception
  {
    try
    {
      bind( mustUnderstand ).divide( 4, 2 );
    }
    catch( SOAPException exception )
    {
      // every rejection here must carry the Client fault code; a call that succeeds ends in the
      // AssertionError.
      assertEquals( "Client", exception.getFaultInfo().getCode() );
      return exception;
    }

    throw new AssertionError( "not rejected" );
  }
}
