/*
 * Describes an RPC in-out parameter whose value travels in an in-out holder object in both
 * directions. Incoming text, caller arguments and request XML are each wrapped in a new holder,
 * while writing either message unwraps the holder's value. Reading a response stores the decoded
 * value into the caller's existing holder, so the caller sees the updated result.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

/**
 * This class represents a RPC "inOut" parameter
 */
public final class InOut
  extends Out
{
  /**
   * One-based position of the argument; index 2 reads parameters[1].
   */
  public int requestIndex;

  public InOut( SchemaElement element, int requestIndex )
  {
    super( element );
    this.requestIndex = requestIndex;
  }

  @Override
  public boolean isInput( )
  { return true;
  }

  @Override
  public Object valueOf( String text )
      throws IOException
  { try
    { Class clas = getType().getJavaClassWithCheck();
      Object holder = newHolder();
      setValue( holder, Reflect.valueOf( text, clas ) );
      return holder;
    }
    catch( ClassNotFoundException e )
    { throw new IOException( e.toString() );
    }
  }

  @Override
  public Object valueOf( Object[] parameters )
  { Object holder = newHolder();
    setValue( holder, parameters[ requestIndex-1 ] );
    return holder;
  }

  @Override
  public String getHolderClassName( )
      throws SchemaException
  { String javaName = getType().getJavaName();
    // Unlike Out, the name always resolves through the in-out holder lookup, with [] appended for
    // repeating elements.
    if( element.getMaxOccurs() > 1 )
      javaName = javaName+"[]";
    return Holders.getInOutHolderClassName( javaName );
  }

  @Override
  public void writeRequest( IWriter writer, Object object )
      throws IOException
  { writer.writeObject( element, getValue( object ) );
  }

  @Override
  public void writeResponse( IWriter writer, Object object )
      throws IOException
  { writer.writeObject( element, getValue( object ) );
  }

  @Override
  public Value readResponse( IReader reader, Object object )
      throws IOException
  { Value value = new Value();
    element.readObject( null, reader, value );
    // Writes the decoded value back into the holder passed in, rather than into a new one.
    setValue( object, value.object );
    return value;
  }

  @Override
  public Value readRequest( IReader reader )
      throws IOException
  { Value value = new Value();
    element.readObject( null, reader, value );
    Object holder = newHolder();
    setValue( holder, value.object );
    return new Value( holder );
  }
}
