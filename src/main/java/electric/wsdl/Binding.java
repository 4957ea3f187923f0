package electric.wsdl;

import electric.util.named.IQNamed;
import electric.util.reflect.IOperation;
import electric.xml.io.schema.SchemaException;

import java.util.Enumeration;

import org.w3c.dom.Element;

/**
 * A WSDL binding: how the operations of a port type go over a protocol.
 */
public abstract class Binding
  implements IQNamed
{
  protected String namespace;
  protected String name;
  protected PortType portType;

  public Binding( String namespace, String name, PortType portType )
  {
    this.namespace = namespace;
    this.name = name;
    this.portType = portType;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getName()
  {
    return name;
  }

  public PortType getPortType()
  {
    return portType;
  }

  public abstract IOperation[] getOperations();

  /**
   * returns the types the operations use, with the types they depend on
   */
  public abstract Enumeration getTypes()
    throws SchemaException;

  /**
   * writes the binding element into the definitions element
   */
  public abstract void writeWSDL( Element definitions )
    throws SchemaException;
}
