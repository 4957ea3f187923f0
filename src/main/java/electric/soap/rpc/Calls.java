package electric.soap.rpc;

import electric.soap.SOAPMessage;
import electric.soap.wsdl.SOAPMessageDecl;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Value;
import electric.wsdl.Part;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaElement;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * writes and reads the bodies of an operation's request and response through its parameters.
 * in rpc style the parameters are the children of an element named after the operation (and
 * "Response"); in document style those of the message's wrapper element, or of the body when
 * the message has no wrapper.
 */
public final class Calls
{
  /**
   * writes the input arguments into the body of the request.
   */
  public static void writeRequest( SOAPMessage request, SOAPOperation operation, Object[] args, Namespaces namespaces )
    throws IOException
  {
    IWriter writer = newWriter( addCall( request, operation, operation.getInput(), operation.getOperation().getName() ), operation, namespaces );
    Parameter[] parameters = operation.getParameters();

    for( int i = 0; i < parameters.length; i++ )
      parameters[ i ].writeRequest( writer, args[ i ] );
  }

  /**
   * @return the arguments read from the request, holders for the output parameters
   */
  public static Object[] readRequest( SOAPMessage request, SOAPOperation operation, Namespaces namespaces )
    throws IOException
  {
    IReader reader = newReader( getCall( request, operation, operation.getInput() ), operation, namespaces );
    Parameter[] parameters = operation.getParameters();
    Object[] args = new Object[ parameters.length ];

    for( int i = 0; i < parameters.length; i++ )
      args[ i ] = parameters[ i ].readRequest( reader ).object;

    return args;
  }

  /**
   * writes the result and the output arguments into the body of the response.
   */
  public static void writeResponse( SOAPMessage response, SOAPOperation operation, Object result, Object[] args, Namespaces namespaces )
    throws IOException
  {
    IWriter writer = newWriter( addCall( response, operation, operation.getOutput(), operation.getOperation().getName() + "Response" ), operation, namespaces );
    Parameter[] parameters = operation.getParameters();

    if( operation.getReturnValue() != null )
      operation.getReturnValue().writeResponse( writer, result );

    for( int i = 0; i < parameters.length; i++ )
      parameters[ i ].writeResponse( writer, args[ i ] );
  }

  /**
   * sets the output arguments' holders from the response.
   * @return the result
   */
  public static Value readResponse( SOAPMessage response, SOAPOperation operation, Object[] args, Namespaces namespaces )
    throws IOException
  {
    IReader reader = newReader( getCall( response, operation, operation.getOutput() ), operation, namespaces );
    Parameter[] parameters = operation.getParameters();

    for( int i = 0; i < parameters.length; i++ )
      parameters[ i ].readResponse( reader, args[ i ] );

    return operation.getReturnValue() == null ? Value.NULL : operation.getReturnValue().readResponse( reader, null );
  }

  private static IWriter newWriter( Element call, SOAPOperation operation, Namespaces namespaces )
  {
    return operation.isEncoded() ? new EncodedWriter( call, namespaces ) : new LiteralWriter( call, namespaces );
  }

  private static IReader newReader( Element call, SOAPOperation operation, Namespaces namespaces )
  {
    return operation.isEncoded() ? new EncodedReader( call, namespaces ) : new LiteralReader( call, namespaces );
  }

  /**
   * adds the element that holds the parameters to the body; encoded, it names the encoding.
   */
  private static Element addCall( SOAPMessage message, SOAPOperation operation, SOAPMessageDecl decl, String rpcName )
    throws IOException
  {
    Element body = message.getBody();
    SchemaElement wrapper = getWrapper( operation, decl );

    if( !operation.isRPC() && wrapper == null )
      return body;

    String namespace = operation.isRPC() ? decl.getNamespace() : wrapper.getNamespace();
    String name = operation.isRPC() ? rpcName : wrapper.getName();
    Element call;

    if( namespace == null || namespace.length() == 0 )
      call = DomUtils.addElementNS( body, null, name );
    else
    {
      call = DomUtils.addElementNS( body, namespace, "n:" + name );
      DomUtils.setNamespace( call, "n", namespace );
    }

    if( operation.isEncoded() )
      DomUtils.setAttribute( call, body.getPrefix(), "encodingStyle", decl.getEncodingStyle() );

    return call;
  }

  /**
   * @return the element that holds the parameters: the body's first, or the body itself
   */
  private static Element getCall( SOAPMessage message, SOAPOperation operation, SOAPMessageDecl decl )
    throws IOException
  {
    if( !operation.isRPC() && getWrapper( operation, decl ) == null )
      return message.getBody();

    return DomUtils.getFirstElement( message.getBody() );
  }

  /**
   * @return the single element of a document message whose anonymous type holds the parameters,
   * as the operation took it for a wrapper (it inhibits the type)
   */
  private static SchemaElement getWrapper( SOAPOperation operation, SOAPMessageDecl decl )
    throws IOException
  {
    Part[] parts = decl.getMessageDecl().getMessage().getParts();

    if( operation.isRPC() || parts.length != 1 || parts[ 0 ].getSchemaElement() == null )
      return null;

    Type type = parts[ 0 ].getSchemaElement().getType();
    return type instanceof ComplexType && type.isAnonymous() && type.isInhibit() ? parts[ 0 ].getSchemaElement() : null;
  }
}
