package electric.soap.references;

import electric.proxy.IReference;
import electric.service.descriptor.IOperationDescriptor;
import electric.soap.SOAPException;
import electric.soap.SOAPFaultInfo;
import electric.soap.SOAPMessage;
import electric.soap.rpc.Calls;
import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.Value;
import electric.util.reflect.Wrappers;
import electric.wsdl.Binding;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * turns java calls into SOAP requests: it finds the operation of the WSDL's SOAP bindings,
 * writes the arguments into a request, sends it down a chain of SOAP references and reads
 * the result and output arguments from the response. a fault comes back as a SOAPException.
 */
public class SOAPReference implements IReference
{
  private ISOAPReference reference;
  private WSDL wsdl;

  /**
   * @param reference the first of the chain to the endpoint
   * @param wsdl the description of the service the calls are written by
   */
  public SOAPReference( ISOAPReference reference, WSDL wsdl )
  {
    this.reference = reference;
    this.wsdl = wsdl;
  }

  public String toString()
  {
    return "SOAPReference( " + reference + " )";
  }

  public WSDL getWSDL()
  {
    return wsdl;
  }

  public Value invoke( IOperationDescriptor operation, Object[] args, Context context ) throws Throwable
  {
    Class[] argTypes = new Class[ args == null ? 0 : args.length ];

    for( int i = 0; i < argTypes.length; i++ )
      argTypes[ i ] = args[ i ] == null ? null : args[ i ].getClass();

    return invoke( operation.getName(), args, argTypes, context );
  }

  public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
    return invoke( method.getName(), args, method.getParameterTypes(), context );
  }

  public Value invoke( String method, Object[] args, Class[] argTypes, Context context ) throws Throwable
  {
    return invoke( getOperation( method, argTypes, -1 ), args == null ? new Object[ 0 ] : args );
  }

  /**
   * converts each string to the type of the next input parameter.
   */
  public Value invoke( String method, String[] args, Context context ) throws Throwable
  {
    SOAPOperation operation = getOperation( method, null, args.length );
    Parameter[] parameters = operation.getParameters();
    Object[] objects = new Object[ parameters.length ];

    for( int i = 0, j = 0; i < parameters.length; i++ )
      objects[ i ] = parameters[ i ].valueOf( parameters[ i ].isInput() ? args[ j++ ] : null );

    return invoke( operation, objects );
  }

  private Value invoke( SOAPOperation operation, Object[] args ) throws Throwable
  {
    SOAPMessage request = new SOAPMessage();
    Calls.writeRequest( request, operation, args, wsdl.getNamespaces() );
    SOAPMessage response = reference.handle( request, new Context() );

    if( response == null )
      return Value.NULL;

    if( response.isException() )
      throw new SOAPException( SOAPFaultInfo.create( response ) );

    return Calls.readResponse( response, operation, args, wsdl.getNamespaces() );
  }

  /**
   * @return the operation of the name whose parameters take the types, or else whose input
   * parameters number argCount
   */
  private SOAPOperation getOperation( String name, Class[] types, int argCount ) throws NoSuchMethodException, ClassNotFoundException
  {
    Binding[] bindings = wsdl.getBindings( SOAPBinding.class );

    for( int i = 0; i < bindings.length; i++ )
    {
      SOAPOperation[] operations = ((SOAPBinding) bindings[ i ]).getSOAPOperations();

      for( int j = 0; j < operations.length; j++ )
        if( operations[ j ].getMethodName().equals( name ) && (types != null ? takes( operations[ j ], types ) : countInputs( operations[ j ] ) == argCount) )
          return operations[ j ];
    }

    throw new NoSuchMethodException( name );
  }

  private static boolean takes( SOAPOperation operation, Class[] types ) throws ClassNotFoundException
  {
    Parameter[] parameters = operation.getParameters();

    if( parameters.length != types.length )
      return false;

    for( int i = 0; i < types.length; i++ )
    {
      Class type = parameters[ i ].getJavaClass();

      if( types[ i ] == null ? type.isPrimitive() : !Wrappers.getWrapperClass( type ).isAssignableFrom( Wrappers.getWrapperClass( types[ i ] ) ) )
        return false;
    }

    return true;
  }

  private static int countInputs( SOAPOperation operation )
  {
    Parameter[] parameters = operation.getParameters();
    int count = 0;

    for( int i = 0; i < parameters.length; i++ )
      if( parameters[ i ].isInput() )
        count++;

    return count;
  }
}
