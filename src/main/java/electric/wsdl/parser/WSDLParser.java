/*
 * Builds a WSDL model from a parsed DOM document. After checking the root, it settles the
 * mappings, encoding style and schema version, reads the schemas into the namespaces, then reads
 * messages, port types, bindings and services in that order. Each kind is read after the kinds its
 * references name: a part's type or element, an operation's message, a binding's port type, a
 * port's binding. Every such prefixed name is resolved by getItem in the WSDL's namespaces.
 * Bindings without a SOAP binding child and ports without a SOAP address are skipped rather than
 * rejected.
 */
package electric.wsdl.parser;

import electric.application.Applications;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPMessageDecl;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.XURL;
import electric.util.named.IQNamed;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Message;
import electric.wsdl.MessageDecl;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.wsdl.PortType;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.WSDLException;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.Mappings;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.net.MalformedURLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads a WSDL document into a WSDL: its schemas, messages, port types, SOAP bindings and
 * services. Types are mapped to java by the "serviceMappings" of the context, else by those of
 * the current application. The encoding style is that of the first encoded SOAP body, else ""
 * for literal.
 */
public final class WSDLParser
  implements IWSDLConstants
{
  private WSDLParser()
  {}

  public static WSDL newWSDL( String url, Document document, Context context )
    throws SchemaException, WSDLException
  {
    Element definitions = DomUtils.getRoot( document );

    // a null root, a root in another namespace, or a root with another local name all fail here
    // with the url in the message.
    if ( definitions == null || !WSDL_NAMESPACE.equals( definitions.getNamespaceURI() ) || !"definitions".equals( definitions.getLocalName() ) )
    {
      throw new WSDLException( url + " is not a WSDL document" );
    }

    Mappings mappings = (Mappings) Context.getProperty( context, "serviceMappings" );

    if ( mappings == null )
    {
      mappings = Applications.getCurrentApplication().getMappings();
    }

    WSDL wsdl = new WSDL();
    wsdl.setPath( url );
    wsdl.setName( DomUtils.getAttributeValue( definitions, "name" ) );
    String targetNamespace = DomUtils.getAttributeValue( definitions, "targetNamespace" );
    // a missing targetNamespace becomes "", and the messages and port types read below take this
    // namespace.
    wsdl.setTargetNamespace( targetNamespace == null ? "" : targetNamespace );
    // the encoding style is settled before the namespaces are built, because the Namespaces
    // constructor receives it.
    wsdl.setEncodingStyle( getEncodingStyle( definitions ) );

    Element types = DomUtils.getElement( definitions, WSDL_NAMESPACE, "types" );
    Elements schemas = types == null ? null : DomUtils.getElements( types );
    Element first = schemas != null && schemas.hasMoreElements() ? schemas.next() : null;
    // the schema version is the namespace URI of the first child of types, whatever its name; with
    // no types element or no children, the default schema is used.
    String version = first == null ? SchemaProperties.getDefaultSchema() : first.getNamespaceURI();
    Namespaces namespaces = new Namespaces( mappings, version, wsdl.getEncodingStyle() );
    wsdl.setNamespaces( namespaces );

    // a fresh enumeration is needed because the one above was already advanced; only children
    // whose local name is schema are read.
    for ( Elements elements = types == null ? null : DomUtils.getElements( types ); elements != null && elements.hasMoreElements(); )
    {
      Element schema = elements.next();

      if ( "schema".equals( schema.getLocalName() ) )
      {
        namespaces.readSchema( schema );
      }
    }

    for ( Elements elements = DomUtils.getElements( definitions, WSDL_NAMESPACE, "message" ); elements.hasMoreElements(); )
    {
      wsdl.add( readMessage( wsdl, elements.next() ) );
    }

    for ( Elements elements = DomUtils.getElements( definitions, WSDL_NAMESPACE, "portType" ); elements.hasMoreElements(); )
    {
      wsdl.add( readPortType( wsdl, elements.next() ) );
    }

    for ( Elements elements = DomUtils.getElements( definitions, WSDL_NAMESPACE, "binding" ); elements.hasMoreElements(); )
    {
      Binding binding = readBinding( wsdl, elements.next() );

      // readBinding returns null for a binding without a SOAP 1.1 or 1.2 binding child, and such
      // bindings are left out.
      if ( binding != null )
      {
        wsdl.add( binding );
      }
    }

    for ( Elements elements = DomUtils.getElements( definitions, WSDL_NAMESPACE, "service" ); elements.hasMoreElements(); )
    {
      wsdl.add( readService( wsdl, elements.next() ) );
    }

    return wsdl;
  }

  /**
   * returns the encoding style of the first encoded SOAP body, else ""
   */
  private static String getEncodingStyle( Element definitions )
  {
    // scans the operations of every binding in document order and stops at the first input body
    // whose use is encoded, so one encoded operation makes the whole WSDL encoded.
    for ( Elements bindings = DomUtils.getElements( definitions, WSDL_NAMESPACE, "binding" ); bindings.hasMoreElements(); )
    {
      for ( Elements operations = DomUtils.getElements( bindings.next(), WSDL_NAMESPACE, "operation" ); operations.hasMoreElements(); )
      {
        Element operation = operations.next();
        Element input = DomUtils.getElement( operation, WSDL_NAMESPACE, "input" );
        Element body = input == null ? null : getSOAPElement( input, "body" );

        if ( body != null && "encoded".equals( DomUtils.getAttributeValue( body, "use" ) ) )
        {
          String encodingStyle = DomUtils.getAttributeValue( body, "encodingStyle" );
          // encodingStyle may list several URIs separated by whitespace, and only the first is
          // kept, so "uri1  uri2" gives "uri1"; a missing attribute falls back to the SOAP 1.1
          // encoding.
          return encodingStyle == null ? SOAP11_ENCODING : encodingStyle.trim().split( "\\s+" )[ 0 ];
        }
      }
    }

    return "";
  }

  /**
   * returns the child of the SOAP 1.1 or 1.2 WSDL binding namespace with the name, or null
   */
  private static Element getSOAPElement( Element parent, String name )
  {
    Element element = DomUtils.getElement( parent, WSDL_SOAP_NAMESPACE, name );
    // the SOAP 1.1 namespace is tried first, so when both kinds of child are present, the 1.1 one
    // wins.
    return element != null ? element : DomUtils.getElement( parent, WSDL_SOAP12_NAMESPACE, name );
  }

  private static Message readMessage( WSDL wsdl, Element element )
    throws SchemaException
  {
    Message message = new Message( wsdl.getTargetNamespace(), DomUtils.getAttributeValue( element, "name" ) );

    for ( Elements parts = DomUtils.getElements( element, WSDL_NAMESPACE, "part" ); parts.hasMoreElements(); )
    {
      Element part = parts.next();
      String type = DomUtils.getAttributeValue( part, "type" );
      String schemaElement = DomUtils.getAttributeValue( part, "element" );
      // whichever of type and element is absent leaves a null in the Part, and Part.writeWSDL
      // writes element when it is set, else type.
      message.addPart( new Part( DomUtils.getAttributeValue( part, "name" ),
        type == null ? null : (Type) getItem( wsdl, part, type, Type.class ),
        schemaElement == null ? null : (SchemaElement) getItem( wsdl, part, schemaElement, SchemaElement.class ) ) );
    }

    return message;
  }

  private static PortType readPortType( WSDL wsdl, Element element )
    throws SchemaException
  {
    PortType portType = new PortType( wsdl.getTargetNamespace(), DomUtils.getAttributeValue( element, "name" ) );

    for ( Elements operations = DomUtils.getElements( element, WSDL_NAMESPACE, "operation" ); operations.hasMoreElements(); )
    {
      Element child = operations.next();
      Operation operation = new Operation( DomUtils.getAttributeValue( child, "name" ) );
      String parameterOrder = DomUtils.getAttributeValue( child, "parameterOrder" );

      if ( parameterOrder != null )
      {
        // trimming before splitting avoids an empty first entry, so " a  b" gives the part names a
        // and b.
        operation.setParameterOrder( parameterOrder.trim().split( "\\s+" ) );
      }

      // a missing input or output element gives a null declaration, so an operation without output
      // keeps a null output.
      operation.setInput( readMessageDecl( wsdl, DomUtils.getElement( child, WSDL_NAMESPACE, "input" ) ) );
      operation.setOutput( readMessageDecl( wsdl, DomUtils.getElement( child, WSDL_NAMESPACE, "output" ) ) );

      for ( Elements faults = DomUtils.getElements( child, WSDL_NAMESPACE, "fault" ); faults.hasMoreElements(); )
      {
        operation.addFault( readMessageDecl( wsdl, faults.next() ) );
      }

      portType.addOperation( operation );
    }

    return portType;
  }

  private static MessageDecl readMessageDecl( WSDL wsdl, Element element )
    throws SchemaException
  {
    if ( element == null )
    {
      return null;
    }

    // the message attribute is resolved as a prefixed name to a Message in the WSDL's namespaces.
    return new MessageDecl( DomUtils.getAttributeValue( element, "name" ), (Message) getItem( wsdl, element, DomUtils.getAttributeValue( element, "message" ), Message.class ) );
  }

  /**
   * returns the SOAP binding of a binding element, or null if it binds another protocol
   */
  private static Binding readBinding( WSDL wsdl, Element element )
    throws SchemaException
  {
    Element soapBinding = getSOAPElement( element, "binding" );

    if ( soapBinding == null )
    {
      return null;
    }

    PortType portType = (PortType) getItem( wsdl, element, DomUtils.getAttributeValue( element, "type" ), PortType.class );
    String style = DomUtils.getAttributeValue( soapBinding, "style" );
    // a soap:binding without style defaults to document, and each operation inherits this style
    // unless its own soap:operation sets one.
    SOAPBinding binding = new SOAPBinding( wsdl, DomUtils.getAttributeValue( element, "name" ), portType, style == null ? "document" : style, DomUtils.getAttributeValue( soapBinding, "transport" ) );

    for ( Elements operations = DomUtils.getElements( element, WSDL_NAMESPACE, "operation" ); operations.hasMoreElements(); )
    {
      Element child = operations.next();
      Element input = DomUtils.getElement( child, WSDL_NAMESPACE, "input" );
      String inputName = input == null ? null : DomUtils.getAttributeValue( input, "name" );
      // the input name tells apart operations that share a name; with no input name, the first
      // operation of that name in the port type matches.
      Operation operation = portType.getOperation( DomUtils.getAttributeValue( child, "name" ), inputName );

      if ( operation == null )
      {
        // a binding operation its port type lacks fails the whole parse instead of being skipped.
        throw new SchemaException( "port type " + portType.getName() + " has no operation " + DomUtils.getAttributeValue( child, "name" ) );
      }

      Element soapOperation = getSOAPElement( child, "operation" );
      String operationStyle = soapOperation == null ? null : DomUtils.getAttributeValue( soapOperation, "style" );
      SOAPOperation soap = new SOAPOperation( binding, operation, soapOperation == null ? null : DomUtils.getAttributeValue( soapOperation, "soapAction" ),
        operationStyle == null ? binding.getStyle() : operationStyle,
        readSOAPMessageDecl( operation.getInput(), input, "body" ),
        readSOAPMessageDecl( operation.getOutput(), DomUtils.getElement( child, WSDL_NAMESPACE, "output" ), "body" ) );

      for ( Elements faults = DomUtils.getElements( child, WSDL_NAMESPACE, "fault" ); faults.hasMoreElements(); )
      {
        Element fault = faults.next();
        MessageDecl decl = operation.getFault( DomUtils.getAttributeValue( fault, "name" ) );

        // a binding fault whose name matches no fault of the port type operation is dropped.
        if ( decl != null )
        {
          soap.addFault( readSOAPMessageDecl( decl, fault, "fault" ) );
        }
      }

      binding.addOperation( soap );
    }

    return binding;
  }

  private static SOAPMessageDecl readSOAPMessageDecl( MessageDecl decl, Element element, String name )
  {
    if ( decl == null )
    {
      return null;
    }

    Element body = element == null ? null : getSOAPElement( element, name );

    // a declaration without a SOAP body or fault child is treated as literal, with no namespace
    // and no encoding style.
    if ( body == null )
    {
      return new SOAPMessageDecl( decl, "literal", null, null );
    }

    String use = DomUtils.getAttributeValue( body, "use" );
    // a body without a use attribute is also literal.
    return new SOAPMessageDecl( decl, use == null ? "literal" : use, DomUtils.getAttributeValue( body, "namespace" ), DomUtils.getAttributeValue( body, "encodingStyle" ) );
  }

  private static Service readService( WSDL wsdl, Element element )
    throws SchemaException, WSDLException
  {
    Service service = new Service( wsdl, DomUtils.getAttributeValue( element, "name" ) );
    Element documentation = DomUtils.getElement( element, WSDL_NAMESPACE, "documentation" );

    if ( documentation != null )
    {
      service.setDocumentation( DomUtils.getTextString( documentation ) );
    }

    for ( Elements ports = DomUtils.getElements( element, WSDL_NAMESPACE, "port" ); ports.hasMoreElements(); )
    {
      Element port = ports.next();
      Element address = getSOAPElement( port, "address" );

      // only ports with a SOAP 1.1 or 1.2 address become ports; any others are skipped.
      if ( address != null )
      {
        Binding binding = (Binding) getItem( wsdl, port, DomUtils.getAttributeValue( port, "binding" ), Binding.class );

        try
        {
          service.addPort( new SOAPPort( DomUtils.getAttributeValue( port, "name" ), binding, new XURL( DomUtils.getAttributeValue( address, "location" ) ) ) );
        }
        catch ( MalformedURLException exception )
        {
          // a location that XURL cannot parse is wrapped with the port name, keeping the original
          // exception as the cause.
          throw new WSDLException( "bad address of port " + DomUtils.getAttributeValue( port, "name" ), exception );
        }
      }
    }

    return service;
  }

  /**
   * returns the item of the class that a prefixed name in the element refers to
   */
  private static IQNamed getItem( WSDL wsdl, Element element, String prefixedName, Class type )
    throws SchemaException
  {
    int colon = prefixedName.indexOf( ':' );
    // for "tns:Foo" the prefix is tns and the local name Foo; for "Foo" the prefix looked up is
    // xmlns, and substring(colon + 1) with colon -1 keeps the whole name.
    String prefix = colon == -1 ? "xmlns" : prefixedName.substring( 0, colon );
    String namespace = DomUtils.getNamespace( element, prefix );

    // only a prefixed name with an undeclared prefix is an error; an unprefixed name whose lookup
    // gives null falls into the empty namespace.
    if ( namespace == null && colon != -1 )
    {
      throw new SchemaException( "unknown prefix in " + prefixedName );
    }

    return wsdl.getNamespaces().getItem( namespace == null ? "" : namespace, prefixedName.substring( colon + 1 ), type );
  }
}
