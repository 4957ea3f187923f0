/*
 * Builds a request and a response message, an abstract operation and a SOAPOperation for each java
 * method. All of them share one PortType and one SOAPBinding. The port type and binding are then
 * added to the WSDL, and one SOAPPort per endpoint is added to the service. A per-name count gives
 * overloads distinct keys, which name the messages in both styles and the operations in document
 * style. Rpc style fills the messages part by part through addRPCParts; document style goes
 * through addWrappers, which builds and reads a schema holding the wrapper elements.
 */
package electric.soap.wsdl;

import electric.service.descriptor.ArgDetails;
import electric.service.descriptor.IOperationDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Message;
import electric.wsdl.MessageDecl;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.PortType;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;
import electric.xml.io.Namespaces;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Adds a port type, a SOAP binding over HTTP and a port per endpoint for java methods. An
 * encoded WSDL gets rpc style by default, a literal one document style (the context property
 * "style" chooses). In rpc style each argument is a part; in document style the arguments are
 * the elements of a wrapper element named after the operation, and the results those of one
 * named after it plus "Response". The return value is named Result. Overloaded methods get
 * operations numbered from 2 in document style, and numbered input and output names in rpc.
 */
public class SOAPWSDLFactory
  implements IWSDLFactory, IWSDLConstants
{
  public void addPorts( WSDL wsdl, Service service, String portTypeName, IOperationDescriptor[] methods, XURL[] endpoints, Context context )
    throws SchemaException
  {
    String namespace = wsdl.getTargetNamespace();
    String encodingStyle = wsdl.getEncodingStyle();
    // Any non-empty encoding style counts as encoded, which also makes the use encoded below.
    boolean encoded = encodingStyle != null && encodingStyle.length() > 0;
    String style = (String) Context.getProperty( context, "style", encoded ? "rpc" : "document" );
    PortType portType = new PortType( namespace, portTypeName );
    SOAPBinding binding = new SOAPBinding( wsdl, portTypeName + "Binding", portType, style, SOAP_HTTP_TRANSPORT );
    Hashtable counts = new Hashtable();

    for ( int i = 0; i < methods.length; i++ )
    {
      String name = methods[ i ].getName();
      Integer count = (Integer) counts.get( name );
      // Counts occurrences of each method name, so three methods named add get the keys add, add2
      // and add3.
      counts.put( name, count = Integer.valueOf( count == null ? 1 : count.intValue() + 1 ) );
      String key = count.intValue() == 1 ? name : name + count;
      ArgDetails result = methods[ i ].getReturnDetails( wsdl.getNamespaces() );
      ArgDetails[] args = methods[ i ].getArgDetails( wsdl.getNamespaces() );
      Message request = new Message( namespace, key + "Request" );
      Message response = new Message( namespace, key + "Response" );
      Operation operation;

      if ( binding.getStyle().equals( "rpc" ) )
      {
        // Rpc operations keep the plain name even when overloaded; the numbered input and output
        // names set below tell them apart.
        operation = new Operation( name );
        addRPCParts( request, response, result, args );
      }
      else
      {
        // Document operations take the key, so each overload gets its own wrapper elements.
        operation = new Operation( key );
        addWrappers( wsdl.getNamespaces(), namespace, key, request, response, result, args );
      }

      // The order is the argument names as declared. It is set only when there are arguments, so
      // for an operation without them SOAPOperation derives its own order.
      String[] order = new String[ args.length ];

      for ( int j = 0; j < args.length; j++ )
      {
        order[ j ] = args[ j ].getName();
      }

      if ( order.length > 0 )
      {
        operation.setParameterOrder( order );
      }

      // Only rpc overloads after the first get named input and output, as the key and the key plus
      // Response.
      boolean named = count.intValue() > 1 && binding.getStyle().equals( "rpc" );
      operation.setInput( new MessageDecl( named ? key : null, request ) );
      operation.setOutput( new MessageDecl( named ? key + "Response" : null, response ) );
      portType.addOperation( operation );
      wsdl.add( request );
      wsdl.add( response );

      String use = encoded ? "encoded" : "literal";
      // The body namespace is the target namespace in rpc style and absent in document style.
      String bodyNamespace = binding.getStyle().equals( "rpc" ) ? namespace : null;
      // With no binding info or no action, the soapAction is empty.
      String soapAction = methods[ i ].getBindingInfo() == null ? null : methods[ i ].getBindingInfo().getSoapAction();
      SOAPOperation soapOperation = new SOAPOperation( binding, operation, soapAction == null ? "" : soapAction, binding.getStyle(),
        new SOAPMessageDecl( operation.getInput(), use, bodyNamespace, encodingStyle ),
        new SOAPMessageDecl( operation.getOutput(), use, bodyNamespace, encodingStyle ) );
      // Set after construction, so getMethodName and isAsync of the operation answer from the
      // descriptor.
      soapOperation.setOperationDescriptor( methods[ i ] );
      binding.addOperation( soapOperation );
    }

    wsdl.add( portType );
    wsdl.add( binding );

    for ( int i = 0; i < endpoints.length; i++ )
    {
      // Ports are named with Port, then Port1, Port2 and so on for further endpoints.
      service.addPort( new SOAPPort( portTypeName + "Port" + ( i == 0 ? "" : String.valueOf( i ) ), binding, endpoints[ i ] ) );
    }
  }

  private static void addRPCParts( Message request, Message response, ArgDetails result, ArgDetails[] args )
  {
    if ( result != null )
    {
      // The return part comes first in the response.
      response.addPart( new Part( result.getName(), result.getType(), null ) );
    }

    for ( int i = 0; i < args.length; i++ )
    {
      // One Part object serves both messages; arguments that are neither IN nor OUT go into both.
      Part part = new Part( args[ i ].getName(), args[ i ].getType(), null );

      if ( args[ i ].getDirection() != ArgDetails.OUT )
      {
        request.addPart( part );
      }

      if ( args[ i ].getDirection() != ArgDetails.IN )
      {
        response.addPart( part );
      }
    }
  }

  /**
   * declares the wrapper elements of an operation in the schema of the namespace, and makes
   * each the single part of its message
   */
  private static void addWrappers( Namespaces namespaces, String namespace, String key, Message request, Message response, ArgDetails result, ArgDetails[] args )
    throws SchemaException
  {
    Document document = DomUtils.newDocument();
    // The schema declares the target namespace and qualified local elements, so the wrappers'
    // children belong to that namespace.
    Element schema = DomUtils.setRoot( document, "xsd", "schema", namespaces.getVersion() );
    DomUtils.setAttribute( schema, "targetNamespace", namespace );
    DomUtils.setAttribute( schema, "elementFormDefault", "qualified" );
    Element requestSequence = addWrapper( schema, key );
    Element responseSequence = addWrapper( schema, key + "Response" );

    if ( result != null )
    {
      addElement( responseSequence, result );
    }

    for ( int i = 0; i < args.length; i++ )
    {
      if ( args[ i ].getDirection() != ArgDetails.OUT )
      {
        addElement( requestSequence, args[ i ] );
      }

      if ( args[ i ].getDirection() != ArgDetails.IN )
      {
        addElement( responseSequence, args[ i ] );
      }
    }

    // Reading the schema registers the wrappers with the namespaces, which the lookups below need.
    // Each wrapper becomes a part named parameters with an element and no type, the single-element
    // shape that SOAPOperation unwraps.
    namespaces.readSchema( schema );
    request.addPart( new Part( "parameters", null, (SchemaElement) namespaces.getItem( namespace, key, SchemaElement.class ) ) );
    response.addPart( new Part( "parameters", null, (SchemaElement) namespaces.getItem( namespace, key + "Response", SchemaElement.class ) ) );
  }

  /**
   * adds an element with an anonymous type to the schema, and returns the sequence of the type
   */
  private static Element addWrapper( Element schema, String name )
  {
    Element element = DomUtils.addElement( schema, "xsd", "element" );
    DomUtils.setAttribute( element, "name", name );
    return DomUtils.addElement( DomUtils.addElement( element, "xsd", "complexType" ), "xsd", "sequence" );
  }

  private static void addElement( Element sequence, ArgDetails detail )
  {
    Element element = DomUtils.addElement( sequence, "xsd", "element" );
    DomUtils.setAttribute( element, "name", detail.getName() );
    // The type name is written as seen from the new element.
    DomUtils.setAttribute( element, "type", detail.getType().getName( element ) );

    // Elements are nillable unless the argument class is known and primitive.
    if ( detail.getArgumentClass() == null || !detail.getArgumentClass().isPrimitive() )
    {
      DomUtils.setAttribute( element, "nillable", "true" );
    }
  }
}
