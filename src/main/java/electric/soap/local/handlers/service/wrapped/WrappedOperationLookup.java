/*
 * Finds the operation for a document/literal wrapped request by the local name of the body's first
 * element. An exact name match with a single operation is returned directly. Otherwise trailing
 * digits are stripped from the name, and the stripped name and the full name are used together to
 * pick an operation. Operations are loaded lazily from the first service's SOAP ports and shared
 * across requests.
 */
package electric.soap.local.handlers.service.wrapped;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.local.handlers.service.IOperationLookup;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.reflect.IOperation;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.rmi.RemoteException;

import org.w3c.dom.Element;

public final class WrappedOperationLookup implements IOperationLookup, ISOAPConstants 
{
  // instance
  
  private WSDL wsdl;
  private Operations operations;
  
  public WrappedOperationLookup( WSDL wsdl, Context context )
  {
    this.wsdl = wsdl;
  }

  @Override
  public SOAPOperation getOperation( SOAPMessage message ) 
    throws NoSuchMethodException, RemoteException, IOException, SOAPException
  {
    // With no WSDL there is nothing to look up, so callers receive null rather than an exception.
    if( wsdl == null )
      return null;
    
    boolean isAsync = message.getHeaderElement( SchemaProperties.getTmeNamespace(), "async" ) != null;
    String encoding = message.getEncodingStyle();
    
    // Any non-empty encoding style marks a request as not document/literal, so it is refused.
    if( (encoding != null) && (!encoding.equals( "" )) )
      throw new SOAPException( "this is a document/literal endpoint" );
    
    Element call = DomUtils.getFirstElement( message.getBody() );

    if( call == null )
      throw new SOAPException( "Cannot process doc/literal messages with no children of the body element." );

    String callName = call.getLocalName();
    
    try
    {    
      IOperation[] operations = getOperations().getOperations( callName );

      if( operations.length == 1 )
        return (SOAPOperation)operations[0];
    }
    catch( NoSuchMethodException exception )
    { }

    // Example: a call named "getQuote2" is looked up as method "getQuote" with element name
    // "getQuote2".
    String methodName = removeNumber( callName );

    return (SOAPOperation)getOperations().getOperation( methodName, callName );
  }

  private synchronized Operations getOperations()
  {
    if( operations != null )
      return operations;

    Service wsdlService = (Service)wsdl.getServices().nextElement();

    operations = wsdlService.getOperations( SOAPPort.class );

    return operations;
  }
  
  // removes any trailing numbers from the string ie moreStuff3340 -> moreStuff
  
  private String removeNumber( String input )
  {
    char[] chars = input.toCharArray();
    int i;
    
    // The loop has an empty body and stops at the last non-digit. For "abc12", i ends at 1 and
    // "abc" is returned; for "123" or "", i ends at -1 and "" is returned.
    for( i=chars.length-1; i>=0 && Character.isDigit( chars[i] ); i-- );
    
    return input.substring( 0, i+1 );
  }

}
