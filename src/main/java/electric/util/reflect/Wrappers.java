package electric.util.reflect;

import java.util.Hashtable;

/**
 * the primitive classes and their wrappers.
 */
public final class Wrappers
{
  private static final Class[] PRIMITIVES = { boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class };
  private static final Class[] WRAPPERS = { Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class };
  private static final Hashtable nameToPrimitive = new Hashtable();

  static
  {
    for ( int i = 0; i < PRIMITIVES.length; i++ )
    {
      nameToPrimitive.put( PRIMITIVES[ i ].getName(), PRIMITIVES[ i ] );
    }
  }

  private Wrappers()
  {}

  /**
   * returns the primitive class named e.g. "int", or null
   */
  public static Class getPrimitiveClass( String name )
  {
    return (Class)nameToPrimitive.get( name );
  }

  /**
   * returns the wrapper of a primitive class, or the class itself
   */
  public static Class getWrapperClass( Class type )
  {
    for ( int i = 0; i < PRIMITIVES.length; i++ )
    {
      if ( PRIMITIVES[ i ] == type )
      {
        return WRAPPERS[ i ];
      }
    }
    return type;
  }
}
