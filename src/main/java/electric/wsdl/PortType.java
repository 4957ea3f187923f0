package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.util.named.IQNamed;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * A WSDL port type: a named set of abstract operations.
 */
public class PortType
  implements IQNamed
{
  private String namespace;
  private String name;
  private Operation[] operations = new Operation[ 0 ];

  public PortType( String namespace, String name )
  {
    this.namespace = namespace;
    this.name = name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getName()
  {
    return name;
  }

  public void addOperation( Operation operation )
  {
    operations = (Operation[]) ArrayUtil.addElement( operations, operation );
  }

  public Operation[] getOperations()
  {
    return operations;
  }

  /**
   * returns the operation with the name whose input has the input name (any if null), or null
   */
  public Operation getOperation( String name, String inputName )
  {
    for ( int i = 0; i < operations.length; i++ )
    {
      if ( operations[ i ].getName().equals( name ) && ( inputName == null || inputName.equals( operations[ i ].getInput().getName() ) ) )
      {
        return operations[ i ];
      }
    }

    return null;
  }

  /**
   * writes the portType element into the definitions element
   */
  public void writeWSDL( Element definitions )
  {
    Element portType = DomUtils.addElement( definitions, DomUtils.getPrefix( definitions, IWSDLConstants.WSDL_NAMESPACE, "wsdl" ), "portType" );
    DomUtils.setAttribute( portType, "name", name );

    for ( int i = 0; i < operations.length; i++ )
    {
      operations[ i ].writeWSDL( portType );
    }
  }
}
