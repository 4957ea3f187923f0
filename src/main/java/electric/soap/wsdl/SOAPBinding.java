/*
 * Holds a SOAP binding's style, transport and operations, gathers the schema types those
 * operations use, and writes the binding into a WSDL. Operations are appended by addOperation.
 * getTypes walks each operation's parameters, return value and fault parts, and addType follows
 * every type's dependencies so nested types are included too. writeWSDL emits the wsdl:binding and
 * soap:binding elements, then lets each operation write its own child in the order added.
 */
package electric.soap.wsdl;

import electric.soap.rpc.Parameter;
import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Part;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * A binding of a port type to SOAP: its style, transport and operations.
 */
public class SOAPBinding
  extends Binding
{
  private WSDL wsdl;
  private String style;
  private String transport;
  /**
   * Starts empty so getTypes and writeWSDL work before any operation is added; addOperation
   * replaces the array with a longer copy.
   */
  private SOAPOperation[] operations = new SOAPOperation[ 0 ];

  public SOAPBinding( WSDL wsdl, String name, PortType portType, String style, String transport )
  {
    super( wsdl.getTargetNamespace(), name, portType );
    this.wsdl = wsdl;
    this.style = style;
    this.transport = transport;
  }

  public WSDL getWSDL()
  {
    return wsdl;
  }

  /**
   * returns the default style of the operations, "rpc" or "document"
   */
  public String getStyle()
  {
    return style;
  }

  /**
   * returns the transport, or null if none is named
   */
  public String getTransport()
  {
    return transport;
  }

  public void addOperation( SOAPOperation operation )
  {
    operations = (SOAPOperation[]) ArrayUtil.addElement( operations, operation );
  }

  public SOAPOperation[] getSOAPOperations()
  {
    return operations;
  }

  public IOperation[] getOperations()
  {
    // SOAPOperation implements IOperation, so the same array is returned as IOperation[].
    return operations;
  }

  public Enumeration getTypes()
    throws SchemaException
  {
    Vector types = new Vector();

    for ( int i = 0; i < operations.length; i++ )
    {
      Parameter[] parameters = operations[ i ].getParameters();

      for ( int j = 0; j < parameters.length; j++ )
      {
        addType( types, parameters[ j ].getType() );
      }

      if ( operations[ i ].getReturnValue() != null )
      {
        addType( types, operations[ i ].getReturnValue().getType() );
      }

      SOAPMessageDecl[] faults = operations[ i ].getFaults();

      for ( int j = 0; j < faults.length; j++ )
      {
        Part[] parts = faults[ j ].getMessageDecl().getMessage().getParts();

        for ( int k = 0; k < parts.length; k++ )
        {
          // A part carries either a type or an element; when the type is null, the element's type
          // is taken.
          addType( types, parts[ k ].getType() != null ? parts[ k ].getType() : parts[ k ].getSchemaElement().getType() );
        }
      }
    }

    return types.elements();
  }

  private static void addType( Vector types, Type type )
    throws SchemaException
  {
    // Checking contains, and adding before recursing, stops the walk on types that depend on each
    // other: for A depending on B and B on A, A is added, then B, then A is found and skipped.
    if ( type == null || types.contains( type ) )
    {
      return;
    }

    types.addElement( type );
    Vector dependencies = new Vector();
    type.addDependencies( dependencies );

    for ( int i = 0; i < dependencies.size(); i++ )
    {
      addType( types, (Type) dependencies.elementAt( i ) );
    }
  }

  public void writeWSDL( Element definitions )
    throws SchemaException
  {
    Element binding = DomUtils.addElement( definitions, DomUtils.getPrefix( definitions, IWSDLConstants.WSDL_NAMESPACE, "wsdl" ), "binding" );
    DomUtils.setAttribute( binding, "name", name );
    DomUtils.setAttribute( binding, "type", DomUtils.getPrefixedQName( binding, portType.getNamespace(), portType.getName() ) );

    Element soapBinding = DomUtils.addElement( binding, DomUtils.getPrefix( binding, IWSDLConstants.WSDL_SOAP_NAMESPACE, "soap" ), "binding" );
    DomUtils.setAttribute( soapBinding, "style", style );

    // The transport attribute is left out when none is named.
    if ( transport != null )
    {
      DomUtils.setAttribute( soapBinding, "transport", transport );
    }

    for ( int i = 0; i < operations.length; i++ )
    {
      operations[ i ].writeWSDL( binding );
    }
  }
}
