/*
 * generates WSDL from IExchange under encoded and then literal use, writes the document out and
 * parses it back, and compares both through describe, which gives the binding style and encoding
 * style on one line and then one line per operation with its request name, parameter types, out
 * marks and return type. The overloaded getRate shows how the second request is named: the same
 * name under rpc, getRate2 under document. The tests also look up operations by argument count, by
 * argument types and by request name, and check that a class declaring no methods gives no
 * operations.
 */
package electric.wsdl.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.XURL;
import electric.util.holder.java.lang.ArrayOfStringOut;
import electric.util.reflect.IOperation;
import electric.util.reflect.OperationLookup;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.parser.WSDLParser;
import electric.xml.dom.DomUtils;
import electric.xml.dom.WriterUtils;
import electric.xml.io.Type;

import org.junit.Test;

public class WSDLGeneratorTest
{
  /**
   * declares no methods, so the last test expects no operations from it; within IExchange it is
   * the element type of the array getRates returns.
   */
  public static class Rate
  {
    public String symbol;
    public double value;
  }

  public interface IExchange
  {
    double getRate( String from, String to );

    double getRate( String from, String to, int day );

    /**
     * the ArrayOfStringOut holder makes missing an out parameter, which describe marks with out.
     */
    Rate[] getRates( String[] symbols, ArrayOfStringOut missing );
  }

  private static String describe( WSDL wsdl ) throws Exception
  {
    // only the first SOAP binding is described; style and encoding style are joined by one space.
    SOAPBinding binding = (SOAPBinding) wsdl.getBindings( SOAPBinding.class )[ 0 ];
    StringBuffer buffer = new StringBuffer( binding.getStyle() + " " + wsdl.getEncodingStyle() );
    SOAPOperation[] operations = binding.getSOAPOperations();

    for( int i = 0; i < operations.length; i++ )
    {
      buffer.append( "\n" + operations[ i ].getMethodName() + "/" + operations[ i ].getRequestName() + "(" );
      Parameter[] parameters = operations[ i ].getParameters();

      for( int j = 0; j < parameters.length; j++ )
        buffer.append( " " + parameters[ j ].getName() + ":" + parameters[ j ].getType().getQName() + ( parameters[ j ].isInput() ? "" : " out" ) );

      buffer.append( " ) " + operations[ i ].getReturnValue().getType().getQName() );
    }

    return buffer.toString();
  }

  /**
   * prefixes the XML Schema namespace so that an expected QName reads namespace:local.
   */
  private static final String X = "http://www.w3.org/2001/XMLSchema:";
  /**
   * %s takes the suffix of the second getRate request name: empty under rpc, 2 under document, as
   * the two tests pass it.
   */
  private static final String OPERATIONS = "\ngetRate/getRate( arg0:" + X + "string arg1:" + X + "string ) " + X + "double"
    + "\ngetRate/getRate%s( arg0:" + X + "string arg1:" + X + "string arg2:" + X + "int ) " + X + "double"
    + "\ngetRates/getRates( arg0:urn:electric:tme:ArrayOfstring arg1:urn:electric:tme:ArrayOfstring out ) urn:electric:package/electric.wsdl.generator/:ArrayOfWSDLGeneratorTest.Rate";

  /**
   * generates the WSDL of IExchange, checks its operations, reads its document back and checks
   * that it has the same operations (read back, a document operation of an overload takes its
   * method name from the operation); returns the generated WSDL
   */
  private static WSDL generateAndReadBack( String use, String style, String overload ) throws Exception
  {
    Context context = new Context();
    context.setProperty( "use", use );
    // use is the only property set; encoded is expected to give rpc with the SOAP encoding style,
    // literal to give document with an empty encoding style.
    WSDL wsdl = WSDLGenerator.getWSDL( new XURL[]{ new XURL( "http://localhost:8004/exchange" ) }, "exchange rates", context, null, new Class[]{ IExchange.class } );
    // the generated document is printed with indent 2 and parsed afresh, so the checks below cover
    // what survives the round trip.
    WSDL read = WSDLParser.newWSDL( "exchange.wsdl", DomUtils.parse( WriterUtils.toString( wsdl.getDocument(), 2 ) ), new Context() );

    assertEquals( style + String.format( OPERATIONS, overload ), describe( wsdl ) );
    // read back, the document-style overload takes getRate2 as its method name, so the generated
    // text is adjusted before comparing; under rpc there is nothing to replace.
    assertEquals( describe( wsdl ).replace( "getRate/getRate2", "getRate2/getRate2" ), describe( read ) );
    // the parsed WSDL keeps the name exchange and the service keeps the documentation passed to
    // the generator.
    assertEquals( "exchange exchange rates", read.getName() + " " + ((Service) read.getServices().nextElement()).getDocumentation() );
    return wsdl;
  }

  @Test
  public void generatesRPCEncodedAndReadsItBack() throws Exception
  {
    WSDL wsdl = generateAndReadBack( "encoded", "rpc http://schemas.xmlsoap.org/soap/encoding/", "" );

    IOperation[] getRates = ((Service) wsdl.getServices().nextElement()).getOperations( SOAPPort.class ).getOperations( "getRate" );
    assertEquals( 2, getRates.length );
    // the test expects exactly one operation back for 3, the three-argument overload the next
    // lookup must also pick.
    IOperation[] longer = OperationLookup.getOperationsWithMoreArguments( getRates, 3, false );
    assertEquals( 1, longer.length );
    Type string = wsdl.getNamespaces().getTypeWithQName( "http://www.w3.org/2001/XMLSchema", "string" );
    Type integer = wsdl.getNamespaces().getTypeWithQName( "http://www.w3.org/2001/XMLSchema", "int" );
    // with a null middle entry, the lookup by name and types string, null, int is expected to
    // return that same overload object.
    assertSame( longer[ 0 ], OperationLookup.getOperation( getRates, "getRate", new Type[]{ string, null, integer }, false ) );
  }

  @Test
  public void generatesDocumentLiteralAndReadsItBack() throws Exception
  {
    WSDL wsdl = generateAndReadBack( "literal", "document ", "2" );

    Operations operations = ((Service) wsdl.getServices().nextElement()).getOperations( SOAPPort.class );
    // under document style the second getRate can also be found by its request name getRate2.
    assertSame( operations.getOperations( "getRate" )[ 1 ], operations.getOperation( "getRate", "getRate2" ) );
  }

  @Test
  public void aClassOffersItsOwnPublicMethodsNotThoseOfObject() throws Exception
  {
    // no endpoints and no documentation; describe prints only the style line, so none of Object's
    // methods become operations.
    WSDL wsdl = WSDLGenerator.getWSDL( new XURL[ 0 ], null, new Context(), null, new Class[]{ Rate.class } );
    assertEquals( "rpc http://schemas.xmlsoap.org/soap/encoding/", describe( wsdl ) );
  }
}
