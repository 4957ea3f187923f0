/*
 * Turns the message parts of a WSDL operation into schema elements, then into ordered parameters
 * and a return value, and writes the operation back as a binding operation. The constructor picks
 * getElements for rpc style or getDocumentElements for document style. Then initialize chooses the
 * return value and builds the parameters array from the parameter order, and after construction
 * both stay fixed. A descriptor set later overrides the method name and the async flag, and
 * writeWSDL delegates input, output and faults to their SOAPMessageDecl.
 */
package electric.soap.wsdl;

import electric.service.descriptor.IOperationDescriptor;
import electric.soap.rpc.In;
import electric.soap.rpc.InOut;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.rpc.Return;
import electric.soap.wsdl.util.OperationWriter;
import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.xml.dom.DomUtils;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.local.LocalSchemaElement;

import java.util.Vector;

import org.w3c.dom.Element;

/**
 * An operation of a SOAP binding. Its parameters come from the parts of its messages: in rpc
 * style each part is a parameter, in document style each part's element is one, and a wrapper
 * element (named after the operation, with an anonymous type) stands for the elements it holds.
 * A name in both input and output is an in-out parameter; the first output only is the return
 * value, unless the parameter order names it.
 */
public class SOAPOperation
  implements IOperation
{
  /**
   * the parameters in the order of the signature, without the return value
   */
  public Parameter[] parameters = new Parameter[ 0 ];

  private SOAPBinding binding;
  private Operation operation;
  private String soapAction;
  private String style;
  private SOAPMessageDecl input;
  private SOAPMessageDecl output;
  private SOAPMessageDecl[] faults = new SOAPMessageDecl[ 0 ];
  private Parameter returnValue;
  private IOperationDescriptor operationDescriptor;
  /**
   * Made on first use by getWriter, which is synchronized so concurrent callers share one writer.
   */
  private OperationWriter writer;

  public SOAPOperation( SOAPBinding binding, Operation operation, String soapAction, String style, SOAPMessageDecl input, SOAPMessageDecl output )
    throws SchemaException
  {
    this.binding = binding;
    this.operation = operation;
    this.soapAction = soapAction;
    this.style = style;
    this.input = input;
    this.output = output;

    if ( isRPC() )
    {
      initialize( getElements( getParts( input ) ), getElements( getParts( output ) ), operation.getParameterOrder() );
    }
    else
    {
      // The input wrapper must be named after the operation; the output wrapper is accepted under
      // any name, so null is passed.
      initialize( getDocumentElements( input, operation.getName() ), getDocumentElements( output, null ), operation.getParameterOrder() );
    }
  }

  public SOAPBinding getBinding()
  {
    return binding;
  }

  public Operation getOperation()
  {
    return operation;
  }

  public String getMethodName()
  {
    // A descriptor, once set, supplies the name instead of the operation.
    return operationDescriptor != null ? operationDescriptor.getName() : operation.getName();
  }

  /**
   * returns the operation name in rpc style, else the name of the input's first element
   */
  public String getRequestName()
  {
    Part[] parts = getParts( input );

    // The operation name is used when the style is rpc, the input has no parts, or its first part
    // has only a type.
    if ( isRPC() || parts.length == 0 || parts[ 0 ].getSchemaElement() == null )
    {
      return operation.getName();
    }

    return parts[ 0 ].getSchemaElement().getName();
  }

  public String getSoapAction()
  {
    return soapAction;
  }

  public boolean isRPC()
  {
    return "rpc".equals( style );
  }

  public boolean isEncoded()
  {
    // Use is judged from the input alone, so input must not be null.
    return input.isEncoded();
  }

  public boolean isAsync()
  {
    return operationDescriptor != null && operationDescriptor.isAsync();
  }

  public SOAPMessageDecl getInput()
  {
    return input;
  }

  /**
   * returns the output, or null for a one-way operation
   */
  public SOAPMessageDecl getOutput()
  {
    return output;
  }

  public SOAPMessageDecl[] getFaults()
  {
    return faults;
  }

  public void addFault( SOAPMessageDecl fault )
  {
    faults = (SOAPMessageDecl[]) ArrayUtil.addElement( faults, fault );
  }

  public Parameter[] getParameters()
  {
    return parameters;
  }

  /**
   * returns the return value, or null for none
   */
  public Parameter getReturnValue()
  {
    return returnValue;
  }

  public Type[] getArgTypes()
    throws SchemaException
  {
    Vector types = new Vector();

    for ( int i = 0; i < parameters.length; i++ )
    {
      // Only parameters that report isInput count, in signature order; the return value is never
      // among them.
      if ( parameters[ i ].isInput() )
      {
        types.addElement( parameters[ i ].getType() );
      }
    }

    return (Type[]) types.toArray( new Type[ types.size() ] );
  }

  /**
   * returns the descriptor of the java method this operation was made from, or null
   */
  public IOperationDescriptor getOperationDescriptor()
  {
    return operationDescriptor;
  }

  public void setOperationDescriptor( IOperationDescriptor operationDescriptor )
  {
    this.operationDescriptor = operationDescriptor;
  }

  public synchronized OperationWriter getWriter()
  {
    if ( writer == null )
    {
      writer = new OperationWriter();
    }

    return writer;
  }

  // ------------------------------------- parameters -------------------------------------

  private static Part[] getParts( SOAPMessageDecl decl )
  {
    // A missing declaration, such as the output of a one-way operation, yields no parts and so no
    // parameters.
    return decl == null ? new Part[ 0 ] : decl.getMessageDecl().getMessage().getParts();
  }

  /**
   * returns the elements of the parts, making an unqualified element for a part with a type
   */
  private static SchemaElement[] getElements( Part[] parts )
  {
    SchemaElement[] elements = new SchemaElement[ parts.length ];

    for ( int i = 0; i < parts.length; i++ )
    {
      elements[ i ] = parts[ i ].getSchemaElement();

      if ( elements[ i ] == null )
      {
        // A part with only a type gets a local element in the schema for the empty namespace,
        // named after the part, with an accessor of that name.
        LocalSchemaElement element = new LocalSchemaElement( null );
        element.setSchema( parts[ i ].getType().getNamespaces().addSchema( "" ) );
        element.setName( parts[ i ].getName() );
        element.setType( parts[ i ].getType() );
        element.setAccessor( new UnboundAccessor( parts[ i ].getName(), null ) );
        elements[ i ] = element;
      }
    }

    return elements;
  }

  /**
   * returns the elements of a document message: those a wrapper holds, or those of its parts
   */
  private static SchemaElement[] getDocumentElements( SOAPMessageDecl decl, String wrapperName )
    throws SchemaException
  {
    Part[] parts = getParts( decl );

    // Only a single part with an element can be a wrapper; anything else is taken part by part.
    if ( parts.length == 1 && parts[ 0 ].getSchemaElement() != null )
    {
      SchemaElement wrapper = parts[ 0 ].getSchemaElement();
      Type type = wrapper.getType();

      if ( type instanceof ComplexType && type.isAnonymous() && ( wrapperName == null || wrapperName.equals( wrapper.getName() ) ) )
      {
        SchemaEntry[] entries = ((ComplexType) type).getModel().getEntries();
        SchemaElement[] elements = new SchemaElement[ entries.length ];

        for ( int i = 0; i < entries.length; i++ )
        {
          // If any entry of the wrapper's model is not an element, unwrapping is abandoned and the
          // wrapper itself becomes the one parameter.
          if ( !( entries[ i ] instanceof SchemaElement ) )
          {
            return getElements( parts );
          }

          elements[ i ] = (SchemaElement) entries[ i ];
        }

        // The wrapper's type is marked only once every entry proved to be an element.
        type.setInhibit( true );
        return elements;
      }
    }

    return getElements( parts );
  }

  private void initialize( SchemaElement[] inputs, SchemaElement[] outputs, String[] order )
  {
    SchemaElement result = null;

    // The return value is the first output that is neither an input nor named in the parameter
    // order: with inputs {a}, outputs {a, Result} and no order, a is skipped and Result is chosen.
    for ( int i = 0; i < outputs.length && result == null; i++ )
    {
      if ( indexOf( outputs[ i ].getName(), inputs ) == -1 && ( order == null || !ArrayUtil.contains( outputs[ i ].getName(), order ) ) )
      {
        result = outputs[ i ];
      }
    }

    if ( result != null )
    {
      returnValue = new Return( result );
    }

    // Without an order, inputs come first in their order, then the outputs other than the return
    // value that aren't already listed.
    if ( order == null )
    {
      order = new String[ 0 ];

      for ( int i = 0; i < inputs.length; i++ )
      {
        order = (String[]) ArrayUtil.addElement( order, inputs[ i ].getName() );
      }

      for ( int i = 0; i < outputs.length; i++ )
      {
        if ( outputs[ i ] != result && !ArrayUtil.contains( outputs[ i ].getName(), order ) )
        {
          order = (String[]) ArrayUtil.addElement( order, outputs[ i ].getName() );
        }
      }
    }

    // Each name becomes InOut if both sides have it, In if only the input does, Out if only the
    // output does, and is skipped otherwise. The position given is one more than the parameters
    // built so far, counting Out ones: for order {x, y}, with x only an output and y only an
    // input, y gets position 2.
    for ( int i = 0; i < order.length; i++ )
    {
      int in = indexOf( order[ i ], inputs );
      int out = indexOf( order[ i ], outputs );
      Parameter parameter;

      if ( in != -1 && out != -1 )
      {
        parameter = new InOut( inputs[ in ], parameters.length + 1 );
      }
      else if ( in != -1 )
      {
        parameter = new In( inputs[ in ], parameters.length + 1 );
      }
      else if ( out != -1 )
      {
        parameter = new Out( outputs[ out ] );
      }
      else
      {
        continue;
      }

      parameters = (Parameter[]) ArrayUtil.addElement( parameters, parameter );
    }
  }

  private static int indexOf( String name, SchemaElement[] elements )
  {
    for ( int i = 0; i < elements.length; i++ )
    {
      // Matches names exactly and returns the first index, or -1.
      if ( elements[ i ].getName().equals( name ) )
      {
        return i;
      }
    }

    return -1;
  }

  // ---------------------------------------- wsdl ----------------------------------------

  void writeWSDL( Element binding )
  {
    Element element = DomUtils.addElement( binding, binding.getPrefix(), "operation" );
    DomUtils.setAttribute( element, "name", operation.getName() );

    Element soapOperation = DomUtils.addElement( element, DomUtils.getPrefix( element, IWSDLConstants.WSDL_SOAP_NAMESPACE, "soap" ), "operation" );
    // A missing action is written as an empty soapAction.
    DomUtils.setAttribute( soapOperation, "soapAction", soapAction == null ? "" : soapAction );

    // The style attribute is written only when it differs from the binding's default; style must
    // not be null here.
    if ( !style.equals( this.binding.getStyle() ) )
    {
      DomUtils.setAttribute( soapOperation, "style", style );
    }

    input.writeWSDL( element, "input" );

    // One-way operations get no output element.
    if ( output != null )
    {
      output.writeWSDL( element, "output" );
    }

    for ( int i = 0; i < faults.length; i++ )
    {
      faults[ i ].writeWSDL( element, "fault" );
    }
  }
}
