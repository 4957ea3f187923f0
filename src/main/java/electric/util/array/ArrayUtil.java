package electric.util.array;

import java.lang.reflect.Array;

/**
 * Static helpers that return a changed copy of an array. Each copy has the runtime component
 * type of the array it came from, so callers can cast it back.
 */
public final class ArrayUtil
{
  private ArrayUtil()
  {}

  public static Object[] addElement( Object[] array, Object element )
  {
    return insertElementAt( array, element, array.length );
  }

  /**
   * inserts the element at the front
   */
  public static Object[] insertElement( Object[] array, Object element )
  {
    return insertElementAt( array, element, 0 );
  }

  public static Object[] insertElementAt( Object[] array, Object element, int index )
  {
    Object[] copy = newArray( array, array.length + 1 );
    System.arraycopy( array, 0, copy, 0, index );
    copy[ index ] = element;
    System.arraycopy( array, index, copy, index + 1, array.length - index );
    return copy;
  }

  /**
   * removes the first element equal to the given one; returns the array itself if none is
   */
  public static Object[] removeElement( Object[] array, Object element )
  {
    int index = indexOf( element, array );
    return index == -1 ? array : removeElementAt( array, index );
  }

  public static Object[] removeElementAt( Object[] array, int index )
  {
    Object[] copy = newArray( array, array.length - 1 );
    System.arraycopy( array, 0, copy, 0, index );
    System.arraycopy( array, index + 1, copy, index, copy.length - index );
    return copy;
  }

  public static int indexOf( Object element, Object[] array )
  {
    for ( int i = 0; i < array.length; i++ )
    {
      if ( equals( element, array[ i ] ) )
      {
        return i;
      }
    }
    return -1;
  }

  public static boolean contains( Object element, Object[] array )
  {
    return indexOf( element, array ) != -1;
  }

  /**
   * null-safe equals
   */
  public static boolean equals( Object a, Object b )
  {
    return a == null ? b == null : a.equals( b );
  }

  private static Object[] newArray( Object[] array, int length )
  {
    return (Object[])Array.newInstance( array.getClass().getComponentType(), length );
  }
}
