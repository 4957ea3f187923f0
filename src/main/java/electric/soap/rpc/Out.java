/*
 * Describes an RPC output parameter carried in a holder object whose value field is set and read
 * reflectively. The holder class is resolved by name from the element's type and then cached, and
 * so is its value field, so later calls skip the lookup. Requests carry nothing for it: reading a
 * request only creates an empty holder. Writing a response sends the holder's value, and reading
 * one stores the decoded value into the caller's holder. InOut reuses these holder helpers.
 */
package electric.soap.rpc;

import electric.holder.Holders;
import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * This class represents a RPC "out" parameter, carried in a holder object.
 */
public class Out
  extends Parameter
{
  /**
   * Cached holder class, filled on the first successful getHolderClass call and guarded by this
   * object's lock, which getField shares.
   */
  protected Class holderClass;
  protected Field field;

  public Out( SchemaElement element )
  {
    super( element );
  }

  @Override
  public boolean isInput( )
  { return false;
  }

  @Override
  public boolean isOutput( )
  { return true;
  }

  @Override
  public Class getJavaClass( )
      throws ClassNotFoundException
  {
    return getHolderClass();
  }

  @Override
  public String getJavaName( )
      throws SchemaException
  {
    return getHolderClassName();
  }

  public Object newHolder( )
  {
    // Any failure, such as an unloadable class or a failed instantiation, is printed and reported
    // as a null holder.
    try
    {
      return getHolderClass().newInstance();
    }
    catch( Exception e )
    {
      e.printStackTrace();
      return null;
    }
  }

  public void setValue( Object holder, Object value )
  {
    try
    {
      getField().set( holder, value );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
  }

  public Object getValue( Object holder )
  {
    try
    {
      return getField().get( holder );
    }
    catch( Exception e )
    {
      e.printStackTrace();
      return null;
    }
  }

  private synchronized Field getField( )
  {
    if( field != null )
    {
      return field;
    }

    // If the lookup throws, field stays null, so the next call tries again.
    try
    {
      field = Holders.getField( getHolderClass() );
    }
    catch( Exception e )
    {
      e.printStackTrace();
    }
    return field;
  }

  public String getHolderClassName( )
      throws SchemaException
  {
    String javaName = getType().getJavaName();
    // Repeating elements get an array holder; for example, type name int with maxOccurs 3 becomes
    // int[].
    if( element.getMaxOccurs() > 1 )
    {
      javaName = javaName + "[]";
    }
    String holderClassName = Holders.getOutHolderClassName( javaName );
    // Falls back to the in-out holder name when the out-holder lookup returns null for this type
    // name.
    return holderClassName != null ? holderClassName : Holders.getInOutHolderClassName( javaName );
  }

  public synchronized Class getHolderClass( )
      throws ClassNotFoundException
  {
    if( holderClass != null )
    { return holderClass;
    }
    try
    { return holderClass = ClassLoaders.loadClass( getHolderClassName() );
    }
    catch( SchemaException e )
    {
      throw new ClassNotFoundException(  e.toString() );
    }
  }

  @Override
  public Object getRawObject( Object object )
  {
    return getValue( object );
  }

  @Override
  public Object valueOf( String text )
      throws IOException
  {
    return newHolder();
  }

  @Override
  public Object valueOf( Object[] parameters )
  {
    return newHolder();
  }

  @Override
  public void writeRequest( IWriter writer, Object object )
      throws IOException
  { // do nothing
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
    setValue( object, value.object );
    return value;
  }

  @Override
  public Value readRequest( IReader reader )
      throws IOException
  { return new Value( newHolder() );
  }
}
