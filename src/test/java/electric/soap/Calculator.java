/*
 * Implements the service the tests call: arithmetic, moving a bean, doubling an array, and
 * returning string arrays through out and in-out holders. greet reads the thread context's "user"
 * entry and then overwrites it with "server", so a caller can see both the value that arrived and
 * the value that goes back.
 */
package electric.soap;

import electric.glue.context.ThreadContext;
import electric.util.holder.java.lang.ArrayOfStringInOut;
import electric.util.holder.java.lang.ArrayOfStringOut;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * the service of the tests; greet answers to the caller named in the thread context, if any.
 */
public class Calculator implements ICalculator
{
  public int add( int a, int b )
  {
    return a + b;
  }

  public String greet( String name )
  {
    // The caller's value must be read before the next line replaces it, or greet would always
    // answer " from server".
    Object user = ThreadContext.getProperty( "user" );
    ThreadContext.setProperty( "user", "server" );
    return "hello " + name + (user == null ? "" : " from " + user);
  }

  public Point move( Point point, int dx )
  {
    return new Point( point.x + dx, point.y );
  }

  public int[] twice( int[] values )
  {
    int[] result = new int[ values.length ];

    for( int i = 0; i < result.length; i++ )
      result[ i ] = 2 * values[ i ];

    return result;
  }

  public int divide( int a, int b )
  {
    // A b of zero throws ArithmeticException, which the fault tests expect back with the message
    // "/ by zero".
    return a / b;
  }

  public void split( String text, ArrayOfStringOut words )
  {
    words.value = text.split( " " );
  }

  public void reverse( ArrayOfStringInOut words )
  {
    // Arrays.asList is backed by the holder's array, so the reversal below works on that array in
    // place before the copy is taken.
    List list = Arrays.asList( words.value );
    Collections.reverse( list );
    words.value = (String[]) list.toArray( new String[ 0 ] );
  }
}
