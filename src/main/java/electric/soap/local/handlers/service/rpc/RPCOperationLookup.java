/*
 * Finds the SOAP operation that an incoming rpc-style request body names, for a service described
 * by a WSDL. The constructor fixes whether the endpoint is encoded or literal, and each request is
 * first checked against that style. Candidates are then found by the body element's local name and
 * narrowed in up to three steps: a single name match, then the argument count, then the argument
 * types read from the request's attributes. The operation table and namespaces are loaded lazily
 * on first lookup and shared by all later requests.
 */
package electric.soap.local.handlers.service.rpc;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.local.handlers.service.IOperationLookup;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.reflect.IOperation;
import electric.util.reflect.OperationLookup;
import electric.wsdl.Binding;
import electric.wsdl.Operations;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

import org.w3c.dom.Element;

/**
 * looks up the operation
 */
public final class RPCOperationLookup implements IOperationLookup, IGLUELoggingConstants, ISOAPConstants, ISchemaConstants,
                                                 IGLUEContextConstants
{
  // instance
  
  private WSDL wsdl;
  private Context context;
  private Operations operations;
  private Namespaces namespaces;
  private String use;
  
  public RPCOperationLookup( WSDL wsdl, Context context )
  {
    this.wsdl = wsdl;
    this.context = context;
    
    // Only the first SOAP binding is inspected; with no SOAP binding the style comes from the
    // context "use" property, defaulting to "encoded".
    Binding[] bindings = wsdl.getBindings( SOAPBinding.class );
    
    if( bindings.length > 0 )
    {
      IOperation[] operations = bindings[0].getOperations();
      
      for( int i=0; i<operations.length; i++ )
      {
        IOperation operation = operations[i];
        // Each pass overwrites use, so the last operation of the first binding decides the style
        // for the whole endpoint.
        use = ((SOAPOperation)operation).isEncoded()? "encoded" : "literal";
      }
    }
    else
    {
      use = (String)context.getProperty( "use", "encoded" );
    }
  }
  
  @Override
  public SOAPOperation getOperation( SOAPMessage message ) 
    throws NoSuchMethodException, RemoteException, IOException, SOAPException
  {
    // The call element is the body child marked root="1", otherwise the first child with no root
    // attribute.
    Element call = getUnoptimizedBody( message ); //get the root element of the body
    
    // Rejects a request whose encoding style does not match this endpoint's use before any lookup
    // is done.
    checkEncoding( message, call );
    
    boolean isAsync = message.getHeaderElement( SchemaProperties.getTmeNamespace(), "async" ) != null;
    String methodName = call.getLocalName();
    int argCount = DomUtils.getElements( call ).size();
    // This call must come before the type loop below, because it is also what sets the namespaces
    // field used there.
    IOperation[] operations = getOperations().getOperations( methodName );
    
    if( operations.length == 0 )
    {
      throw new NoSuchMethodException( "could not find operation corresponding to "+ methodName +". Log MAPPING events to check that client-side map files are being read." );
    }
    
    if( operations.length == 1 )
    {
      return (SOAPOperation)operations[0];
    }
    
    //now isolate this operation
    
    //first use the size of the call to isolate these operations
    operations = OperationLookup.getOperationsWithMoreArguments( operations, argCount, isAsync );
    
    if( operations.length == 1 )
    {
      return (SOAPOperation)operations[0];
    }
    
    //if there are still more than one, use the arguement types
    Elements elements = DomUtils.getElements( call );
    // A null entry means the argument's type could not be read from the request, and it is passed
    // on as null to the final type-based lookup.
    Type[] inArgTypes = new Type[ elements.size() ];
    
    try
    {
      for( int i=0; i<argCount; i++ )
      {
        Element child = elements.next();
        String soapVersion = message.getSoapVersion();
        String soapEncodingNamespace;
        if( soapVersion != null && soapVersion.equals( "http://www.w3.org/2003/05/soap-envelope" ))
          soapEncodingNamespace = "http://www.w3.org/2003/05/soap-encoding";
        else
          soapEncodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
        // An encoded array's arrayType takes precedence over its xsi type. The encoding namespace
        // depends on the message: SOAP 1.2 envelopes use the 1.2 encoding namespace, all others
        // the 1.1 one.
        String xsiType = DomUtils.getAttributeValue( child, soapEncodingNamespace, "arrayType" );
        
        if( xsiType == null )
          xsiType = DomUtils.getAttributeValue( child, namespaces.getVersion() + "-instance", "type" );
        if( xsiType == null )
        {
          String href = DomUtils.getAttributeValue( child, "href" );
          // An untyped argument that refers by href to an attachment of this message is typed as
          // MIMEData.
          if( href != null && message.hasAttachment( href ))
            inArgTypes[i] = namespaces.getTypeWithJavaClass( MIMEData.class );
          else
            inArgTypes[i] = null;
        }
        else
        {
          inArgTypes[i] = namespaces.getTypeWithQName( child, xsiType );
        }
      }
    }
    catch( IOException exception )
    {
      if( Log.isLogging(EXCEPTION_EVENT) ) Log.log(EXCEPTION_EVENT, exception);
      // The failure is rethrown as an UnmarshalException, so callers see it as a RemoteException.
      throw new UnmarshalException( exception.toString() );
    }

    return (SOAPOperation)OperationLookup.getOperation( operations, methodName, inArgTypes, isAsync );
  }
  
  private void checkEncoding( SOAPMessage message, Element call ) throws SOAPException
  {
    String encoding = message.getEncodingStyle();
    
    if( encoding == null )
      encoding = DomUtils.getAttributeValue( call, message.getEnvelopeNamespace(), "encodingStyle" );

    if( encoding == null )
      encoding = "";

    // Example: on a literal endpoint, a body carrying any encodingStyle is rejected; on an encoded
    // endpoint, a body with none, or with an empty one, is rejected.
    if( use.equals( "literal" ) && !encoding.equals( "" ))
      throw new SOAPException( "this is an rpc literal endpoint" );
    
    if( use.equals( "encoded" ) && encoding.equals( "" ))
      throw new SOAPException( "this is a soap-encoded endpoint" );
  }

  /**
   * Synchronized so concurrent first requests load the table once; the operations come from the
   * first service's SOAP ports only.
   */
  private synchronized Operations getOperations()
  {
    if( operations != null )
      return operations;

    Service wsdlService = (Service)wsdl.getServices().nextElement();

    operations = wsdlService.getOperations( SOAPPort.class );
    namespaces = wsdl.getNamespaces();

    return operations;
  }

  // returns the element in the body with root="1", otherwise the first element without a root attribute

  private Element getUnoptimizedBody( SOAPMessage message ) throws SOAPException
  {
    Element body = message.getBody();
    Element possibleBody = null;
    Elements elements = DomUtils.getElements( body );

    while( elements.hasMoreElements() )
    {
      Element element = elements.next();
      String soapVersion = message.getSoapVersion();
      String soapEncodingNamespace;
      if( soapVersion != null && soapVersion.equals( "http://www.w3.org/2003/05/soap-envelope" ))
        soapEncodingNamespace = "http://www.w3.org/2003/05/soap-encoding";
      else
        soapEncodingNamespace = "http://schemas.xmlsoap.org/soap/encoding/";
      // Example: children A with root="0", B with no root, and C with root="1" give C. Without C
      // they give B. With only A, the exception below is thrown.
      String root = DomUtils.getAttributeValue( element, soapEncodingNamespace, "root" );
      
      if( root == null )
      {
        if( possibleBody == null )
          possibleBody = element;
          
        continue;
      }
      else if( root.trim().equals( "1" ))
        return element;
    }
    
    if( possibleBody != null )
      return possibleBody;
    
    throw new SOAPException( "there was no root on the body" );
  }
}
