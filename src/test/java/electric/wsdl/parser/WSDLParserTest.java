/*
 * loads a stock quote WSDL from a test resource, once by file path and once by file URI, and
 * checks the model built from it: service, port, binding, operations with their parameter kinds
 * and types, faults, messages and tag data. Both describe methods turn an operation into a compact
 * text such as name( kind name:type ... ) return name:type. Each location is expected to be cached
 * by the loader, and both locations to give the same tag data hash code. A bare definitions
 * element with no namespace is expected to raise WSDLException.
 */
package electric.wsdl.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.soap.wsdl.WSDLTagData;
import electric.util.Context;
import electric.wsdl.Message;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.dom.DomUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

import org.junit.Test;

public class WSDLParserTest
{
  private static String describe( Parameter parameter ) throws Exception
  {
    // InOut is tested first so that an inout parameter that also passes the Out or In check still
    // reads inout; anything matching none of the three, such as the return value, reads return.
    String kind = parameter instanceof InOut ? "inout" : parameter instanceof Out ? "out" : parameter instanceof In ? "in" : "return";
    return kind + " " + parameter.getName() + ":" + parameter.getType().getName();
  }

  private static String describe( SOAPOperation operation ) throws Exception
  {
    StringBuffer buffer = new StringBuffer( operation.getMethodName() + "(" );

    for( int i = 0; i < operation.getParameters().length; i++ )
      buffer.append( " " ).append( describe( operation.getParameters()[ i ] ) );

    return buffer.append( " ) " ).append( describe( operation.getReturnValue() ) ).toString();
  }

  @Test
  public void readsAWSDLByFileOrURLIntoTheModel() throws Exception
  {
    // the resource is copied to a temp file so the same WSDL can be loaded both as a path and as a
    // file: URI.
    File file = File.createTempFile( "stock", ".wsdl" );
    file.deleteOnExit();
    Files.copy( getClass().getResourceAsStream( "/electric/wsdl/stock.wsdl" ), file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING );

    // holds the first location's hash so the second pass can compare its own against it.
    Long hashCode = null;

    for( String location : new String[]{ file.getPath(), file.toURI().toString() } )
    {
      WSDL wsdl = WSDLLoader.getWSDL( location );
      WSDLTagData tagData = WSDLTagData.getTagData( wsdl );
      assertTrue( hashCode == null || hashCode == tagData.getHashCode() );
      hashCode = tagData.getHashCode();
      // the tag data is expected to hold codes for both an operation name and a part name.
      assertTrue( tagData.getCode( "getQuote" ) != null && tagData.getCode( "price" ) != null );
      // loading the same location again must return the same WSDL object.
      assertSame( wsdl, WSDLLoader.getWSDL( location ) );
      assertEquals( "http://schemas.xmlsoap.org/soap/encoding/", wsdl.getEncodingStyle() );

      Service service = (Service) wsdl.getServices().nextElement();
      assertEquals( "StockService stock quotes", service.getName() + " " + service.getDocumentation() );
      Port port = service.getPorts( SOAPPort.class )[ 0 ];
      assertEquals( "StockQuotePort http://localhost:8004/glue/stock", port.getName() + " " + port.getEndpoint() );

      SOAPBinding binding = (SOAPBinding) port.getBinding();
      assertEquals( "StockQuoteBinding StockQuote rpc", binding.getName() + " " + binding.getPortType().getName() + " " + binding.getStyle() );
      SOAPOperation[] operations = binding.getSOAPOperations();
      // currency comes out inout and time out only, while symbol stays in; the return part is
      // named Result.
      assertEquals( "getQuote( in symbol:string inout currency:string out time:long ) return Result:Quote", describe( operations[ 0 ] ) );
      assertEquals( "getQuotes( in count:int out best:Quote ) return Result:ArrayOfQuote", describe( operations[ 1 ] ) );
      assertEquals( "getQuote urn:stock true", operations[ 0 ].getSoapAction() + " " + operations[ 0 ].getInput().getNamespace() + " " + operations[ 0 ].isEncoded() );
      assertEquals( "UnknownSymbol", operations[ 0 ].getFaults()[ 0 ].getMessageDecl().getMessage().getPart( 0 ).getType().getName() );
      // the operation reached through the service's operation table is the same object as the
      // binding's second operation.
      assertSame( operations[ 1 ], service.getOperations( SOAPPort.class ).getOperations( "getQuotes" )[ 0 ] );

      Message message = operations[ 0 ].getOperation().getOutput().getMessage();
      // the output message has three parts, the third being time, which has no schema element.
      assertEquals( "getQuoteResponse 3 time", message.getName() + " " + message.getPartCount() + " " + message.getPart( 2 ).getName() );
      assertNull( message.getPart( 2 ).getSchemaElement() );

      int messages = 0;
      // an Enumeration gives no size, so messages are counted by walking it.
      for( Enumeration enumeration = wsdl.getMessages(); enumeration.hasMoreElements(); enumeration.nextElement() )
        messages++;
      assertEquals( 5, messages );
    }
  }

  @Test( expected = WSDLException.class )
  public void rejectsADocumentThatIsNoWSDL() throws Exception
  {
    WSDLParser.newWSDL( "x.xml", DomUtils.parse( "<definitions/>" ), new Context() );
  }
}
