/*
 * Describes an RPC return value. It maps the element's type to a Java class and name and exchanges
 * the value only in the response. It reports itself as neither input nor output, contributes
 * nothing to a request, and has no slot in the caller's parameter array. willWriteResponse asks
 * the element whether a given result would be written.
 */
package electric.soap.rpc;

import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * This class represents a RPC return parameter.
 */
public final class Return
  extends Parameter
{
  public Return( SchemaElement element )
  { super( element );
  }

  @Override
  public Class getJavaClass( )
      throws ClassNotFoundException
  { try
    { return getType().getJavaClassWithCheck();
    }
    catch( SchemaException e )
    { throw new ClassNotFoundException( e.toString( ) );
    }
  }

  @Override
  public String getJavaName( )
      throws SchemaException
  { String name = getType().getJavaName();
    // Repeating elements become arrays, but a name already ending in [] is left alone, so String
    // gives String[] while byte[] stays byte[].
    if( element.getMaxOccurs() > 1 )
    { if( name != null && !name.trim().endsWith("[]") )
        name = name+"[]";
    }
    return name;
  }

  @Override
  public boolean isInput( )
  { return false;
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
      // Converts the text to the element's Java class through Reflect; a class that cannot be
      // found surfaces as an IOException.
      return Reflect.valueOf( text, clas );  
    }
    catch( ClassNotFoundException e )
    { throw new IOException( e.toString() );
    }
  }

  @Override
  public Object valueOf( Object[] parameters )
  { return null;
  }

  @Override
  public void writeRequest( IWriter writer, Object object )
      throws IOException
  { // do nothing
  }

  @Override
  public void writeResponse( IWriter writer, Object object )
      throws IOException
  { writer.writeObject( element, object );
  }

  @Override
  public Value readResponse( IReader reader, Object object )
      throws IOException
  { Value value = new Value();
    element.readObject( null, reader, value );
    return value;
  }

  @Override
  public Value readRequest( IReader reader )
      throws IOException
  { return Value.NULL;
  }

  public boolean willWriteResponse( Object object )
      throws IOException
  { return element.willWriteObject( object );
  }
}
