/*
 * Holds a service's documentation and ports for a WSDL, answers which ports are of a given class
 * and which operations their bindings offer, and writes itself as a WSDL service element. Ports
 * are kept in the order addPort receives them, and getOperations goes through getPorts, so both
 * see that order. The namespace is not stored but read from the owning WSDL on each call.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.util.named.IQNamed;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * A WSDL service: a named set of ports.
 */
public class Service
  implements IQNamed
{
  private WSDL wsdl;
  private String name;
  private String documentation;
  /**
   * starts as an empty array, so the loops in getPorts and writeWSDL run zero times before any
   * port is added.
   */
  private Port[] ports = new Port[ 0 ];

  public Service( WSDL wsdl, String name )
  {
    this.wsdl = wsdl;
    this.name = name;
  }

  public String getNamespace()
  {
    // because the namespace is read from the WSDL each time, a later change to its target
    // namespace changes this result too.
    return wsdl.getTargetNamespace();
  }

  public String getName()
  {
    return name;
  }

  /**
   * returns the documentation, or null
   */
  public String getDocumentation()
  {
    return documentation;
  }

  public void setDocumentation( String documentation )
  {
    this.documentation = documentation;
  }

  public void addPort( Port port )
  {
    ports = (Port[]) ArrayUtil.addElement( ports, port );
  }

  public Port[] getPorts()
  {
    return ports;
  }

  /**
   * returns the ports that are instances of the class
   */
  public Port[] getPorts( Class type )
  {
    Port[] result = new Port[ 0 ];

    for ( int i = 0; i < ports.length; i++ )
    {
      if ( type.isInstance( ports[ i ] ) )
      {
        // each match grows a new array by one element, so the result keeps the order of the ports.
        result = (Port[]) ArrayUtil.addElement( result, ports[ i ] );
      }
    }

    return result;
  }

  /**
   * returns the operations of the bindings of the ports of the class, each binding once
   */
  public Operations getOperations( Class type )
  {
    Operations operations = new Operations( wsdl );
    Binding[] bindings = new Binding[ 0 ];
    Port[] typed = getPorts( type );

    for ( int i = 0; i < typed.length; i++ )
    {
      // two ports that share one binding, for example the same binding at two endpoints, add that
      // binding's operations only once.
      if ( !ArrayUtil.contains( typed[ i ].getBinding(), bindings ) )
      {
        bindings = (Binding[]) ArrayUtil.addElement( bindings, typed[ i ].getBinding() );
        operations.addOperations( typed[ i ].getBinding().getOperations() );
      }
    }

    return operations;
  }

  /**
   * writes the service element into the definitions element
   */
  public void writeWSDL( Element definitions )
  {
    Element service = DomUtils.addElement( definitions, DomUtils.getPrefix( definitions, IWSDLConstants.WSDL_NAMESPACE, "wsdl" ), "service" );
    DomUtils.setAttribute( service, "name", name );

    // a null documentation writes no documentation element at all.
    if ( documentation != null )
    {
      DomUtils.setText( DomUtils.addElement( service, service.getPrefix(), "documentation" ), documentation );
    }

    for ( int i = 0; i < ports.length; i++ )
    {
      ports[ i ].writeWSDL( service );
    }
  }
}
