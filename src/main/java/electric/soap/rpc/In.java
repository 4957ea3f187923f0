/*
 * Describes an RPC input parameter. It maps its schema element to a Java class, picks its argument
 * out of the caller's parameter array, writes it into a request and reads it back out of a
 * request. It takes no part in the response: writing does nothing and reading yields Value.NULL.
 * An element whose maxOccurs is anything other than exactly 1 is treated as an array of its type.
 */
package electric.soap.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * This class represents a RPC "in" parameter
 */
public final class In
  extends Parameter
{
  /**
   * One-based position of this argument in the request; valueOf subtracts one, so index 1 reads
   * parameters[0].
   */
  public int requestIndex;

  public In( SchemaElement element, int requestIndex )
  {
    super( element );
    this.requestIndex = requestIndex;
  }

  @Override
  public Class getJavaClass( )
      throws ClassNotFoundException
  {
    try
    { Class clas = getType().getJavaClassWithCheck();
      if( element.getMaxOccurs() == 1 )
        return clas;
      // A zero-length array supplies the array class for the element type, so String yields
      // String[].
      return Array.newInstance( clas, 0 ).getClass();
    }
    catch( SchemaException e )
    { throw new ClassNotFoundException( e.toString() );
    }
  }

  @Override
  public String getJavaName( )
      throws SchemaException
  {
    String name = getType().getJavaName();
    if( element.getMaxOccurs() == 1 )
      return name;
    return name + "[]";
  }

  @Override
  public boolean isInput( )
  { return true;
  }

  @Override
  public boolean isOutput( )
  { return false;
  }

  @Override
  public Object getRawObject( Object object )
  { return object;
  }

  @Override
  public Object valueOf( String text )
      throws IOException
  { try
    { Class clas = getType().getJavaClassWithCheck();
      return Reflect.valueOf( text, clas );  
    }
    catch( ClassNotFoundException e )
    { throw new IOException( e.toString() );
    }
  }

  @Override
  public Object valueOf( Object[] parameters )
  { return parameters[ requestIndex-1 ];
  }

  @Override
  public void writeRequest( IWriter writer, Object object )
      throws IOException
  { writer.writeObject( element, object );
  }

  @Override
  public void writeResponse( IWriter writer, Object object )
      throws IOException
  { // do nothing
  }

  @Override
  public Value readResponse( IReader reader, Object object )
      throws IOException
  { return Value.NULL;
  }

  @Override
  public Value readRequest( IReader reader )
      throws IOException
  { Value value = new Value();
    // Decodes the element from the reader into a fresh Value, which becomes the request argument
    // as is.
    element.readObject( null, reader, value );
    return value;
  }
}
