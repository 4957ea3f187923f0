package electric.soap.rpc;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * A parameter of an RPC operation, carried by a schema element.
 */
public abstract class Parameter
{
  protected SchemaElement element;

  public Parameter( SchemaElement element )
  {
    this.element = element;
  }

  public SchemaElement getSchemaElement()
  {
    return element;
  }

  public String getNamespace()
  {
    return element.getNamespace();
  }

  public String getName()
  {
    return element.getName();
  }

  public Type getType()
    throws SchemaException
  {
    return element.getType();
  }

  public abstract Class getJavaClass()
    throws ClassNotFoundException;

  public abstract String getJavaName()
    throws SchemaException;

  public abstract boolean isInput();

  public abstract boolean isOutput();

  /**
   * returns the value an argument carries, unwrapped from its holder
   */
  public abstract Object getRawObject( Object object );

  /**
   * returns the argument for a text value
   */
  public abstract Object valueOf( String text )
    throws IOException;

  /**
   * returns the argument for the arguments of a call
   */
  public abstract Object valueOf( Object[] parameters );

  public abstract void writeRequest( IWriter writer, Object object )
    throws IOException;

  public abstract void writeResponse( IWriter writer, Object object )
    throws IOException;

  public abstract Value readResponse( IReader reader, Object object )
    throws IOException;

  public abstract Value readRequest( IReader reader )
    throws IOException;
}
