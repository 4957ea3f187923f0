package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * An operation of a port type: its input, output and fault messages.
 */
public class Operation
{
  private String name;
  private MessageDecl input;
  private MessageDecl output;
  private MessageDecl[] faults = new MessageDecl[ 0 ];
  private String[] parameterOrder;

  public Operation( String name )
  {
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public MessageDecl getInput()
  {
    return input;
  }

  public void setInput( MessageDecl input )
  {
    this.input = input;
  }

  /**
   * returns the output, or null for a one-way operation
   */
  public MessageDecl getOutput()
  {
    return output;
  }

  public void setOutput( MessageDecl output )
  {
    this.output = output;
  }

  public MessageDecl[] getFaults()
  {
    return faults;
  }

  public void addFault( MessageDecl fault )
  {
    faults = (MessageDecl[]) ArrayUtil.addElement( faults, fault );
  }

  /**
   * returns the fault with the name, or null
   */
  public MessageDecl getFault( String name )
  {
    for ( int i = 0; i < faults.length; i++ )
    {
      if ( ArrayUtil.equals( faults[ i ].getName(), name ) )
      {
        return faults[ i ];
      }
    }

    return null;
  }

  /**
   * returns the names of the parts in the order of the signature, or null
   */
  public String[] getParameterOrder()
  {
    return parameterOrder;
  }

  public void setParameterOrder( String[] parameterOrder )
  {
    this.parameterOrder = parameterOrder;
  }

  void writeWSDL( Element portType )
  {
    Element operation = DomUtils.addElement( portType, portType.getPrefix(), "operation" );
    DomUtils.setAttribute( operation, "name", name );

    if ( parameterOrder != null )
    {
      DomUtils.setAttribute( operation, "parameterOrder", String.join( " ", parameterOrder ) );
    }

    input.writeWSDL( operation, "input" );

    if ( output != null )
    {
      output.writeWSDL( operation, "output" );
    }

    for ( int i = 0; i < faults.length; i++ )
    {
      faults[ i ].writeWSDL( operation, "fault" );
    }
  }
}
