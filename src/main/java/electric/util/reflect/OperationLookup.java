package electric.util.reflect;

import electric.util.array.ArrayUtil;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * Picks among operations of one name by the arguments of a request.
 */
public final class OperationLookup
{
  private OperationLookup()
  {}

  /**
   * returns the operations, asynchronous or not, that take at least the number of arguments
   */
  public static IOperation[] getOperationsWithMoreArguments( IOperation[] operations, int argCount, boolean async )
    throws SchemaException
  {
    IOperation[] result = new IOperation[ 0 ];

    for ( int i = 0; i < operations.length; i++ )
    {
      if ( operations[ i ].isAsync() == async && operations[ i ].getArgTypes().length >= argCount )
      {
        result = (IOperation[]) ArrayUtil.addElement( result, operations[ i ] );
      }
    }

    return result;
  }

  /**
   * returns the first operation, asynchronous or not, whose leading arguments have the types;
   * a null type matches any
   * @throws NoSuchMethodException if none does
   */
  public static IOperation getOperation( IOperation[] operations, String name, Type[] types, boolean async )
    throws NoSuchMethodException, SchemaException
  {
    for ( int i = 0; i < operations.length; i++ )
    {
      Type[] argTypes = operations[ i ].getArgTypes();
      boolean matches = operations[ i ].isAsync() == async && argTypes.length >= types.length;

      for ( int j = 0; matches && j < types.length; j++ )
      {
        matches = types[ j ] == null || types[ j ].getQName().equals( argTypes[ j ].getQName() );
      }

      if ( matches )
      {
        return operations[ i ];
      }
    }

    throw new NoSuchMethodException( "no operation " + name + " takes arguments of these types" );
  }
}
