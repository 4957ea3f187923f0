package electric.util.reflect;

/**
 * Reflection helpers.
 */
public final class Reflect
{
  private Reflect()
  {}

  /**
   * Converts text to an instance of the type: a String, a primitive (as its wrapper), a char
   * from the first character, or else through the type's static valueOf( String ) or its
   * String constructor.
   * @throws IllegalArgumentException if the text doesn't convert
   */
  public static Object valueOf( String text, Class type )
  {
    if ( text == null || type == String.class || type == Object.class )
    {
      return text;
    }
    type = Wrappers.getWrapperClass( type );
    try
    {
      if ( type == Character.class )
      {
        if ( text.length() != 1 )
        {
          throw new IllegalArgumentException( "not one character: " + text );
        }
        return Character.valueOf( text.charAt( 0 ) );
      }
      try
      {
        return type.getMethod( "valueOf", new Class[]{ String.class } ).invoke( null, new Object[]{ text.trim() } );
      }
      catch ( NoSuchMethodException exception )
      {
        return type.getConstructor( new Class[]{ String.class } ).newInstance( new Object[]{ text } );
      }
    }
    catch ( java.lang.reflect.InvocationTargetException exception )
    {
      throw new IllegalArgumentException( "can't convert " + text + " to " + type.getName() + ": " + exception.getTargetException() );
    }
    catch ( ReflectiveOperationException exception )
    {
      throw new IllegalArgumentException( "can't convert " + text + " to " + type.getName() );
    }
  }
}
