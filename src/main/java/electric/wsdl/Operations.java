package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.util.reflect.IOperation;

import java.util.Hashtable;

/**
 * The operations of a WSDL by method name; overloaded methods share a name.
 */
public class Operations
{
  private WSDL wsdl;
  private Hashtable nameToOperations = new Hashtable();

  public Operations( WSDL wsdl )
  {
    this.wsdl = wsdl;
  }

  public synchronized void addOperations( IOperation[] operations )
  {
    for ( int i = 0; i < operations.length; i++ )
    {
      String name = operations[ i ].getMethodName();
      IOperation[] named = (IOperation[]) nameToOperations.get( name );
      nameToOperations.put( name, ArrayUtil.addElement( named == null ? new IOperation[ 0 ] : named, operations[ i ] ) );
    }
  }

  /**
   * returns the operations of a method
   * @throws NoSuchMethodException if there are none
   */
  public synchronized IOperation[] getOperations( String methodName )
    throws NoSuchMethodException
  {
    IOperation[] operations = (IOperation[]) nameToOperations.get( methodName );

    if ( operations == null )
    {
      throw new NoSuchMethodException( "could not find operation " + methodName + " in " + wsdl.getName() );
    }

    return operations;
  }

  /**
   * returns the operation of a method whose request is carried by the named element
   * @throws NoSuchMethodException if there is none
   */
  public IOperation getOperation( String methodName, String requestName )
    throws NoSuchMethodException
  {
    IOperation[] operations = getOperations( methodName );

    for ( int i = 0; i < operations.length; i++ )
    {
      if ( requestName.equals( operations[ i ].getRequestName() ) )
      {
        return operations[ i ];
      }
    }

    throw new NoSuchMethodException( "could not find operation " + methodName + " for " + requestName + " in " + wsdl.getName() );
  }
}
