package electric.util.reflect;

import java.lang.reflect.Method;

/**
 * Finds public methods by name and arguments.
 */
public final class MethodLookup
{
  private MethodLookup()
  {}

  /**
   * returns the method whose parameters take arguments of the given types; a primitive
   * parameter takes its wrapper, and a null type matches any object parameter
   */
  public static Method getMethod( Class type, String name, Class[] types )
    throws NoSuchMethodException
  {
    Method[] methods = type.getMethods();
    for ( int i = 0; i < methods.length; i++ )
    {
      Class[] parameters = methods[ i ].getParameterTypes();
      if ( !methods[ i ].getName().equals( name ) || parameters.length != types.length )
      {
        continue;
      }
      boolean match = true;
      for ( int j = 0; j < types.length && match; j++ )
      {
        match = types[ j ] == null ? !parameters[ j ].isPrimitive()
          : Wrappers.getWrapperClass( parameters[ j ] ).isAssignableFrom( Wrappers.getWrapperClass( types[ j ] ) );
      }
      if ( match )
      {
        return methods[ i ];
      }
    }
    throw new NoSuchMethodException( type.getName() + "." + name );
  }

  /**
   * returns the first method with the name and number of parameters
   */
  public static Method getMethod( Class type, String name, int argCount )
    throws NoSuchMethodException
  {
    Method[] methods = type.getMethods();
    for ( int i = 0; i < methods.length; i++ )
    {
      if ( methods[ i ].getName().equals( name ) && methods[ i ].getParameterTypes().length == argCount )
      {
        return methods[ i ];
      }
    }
    throw new NoSuchMethodException( type.getName() + "." + name );
  }
}
