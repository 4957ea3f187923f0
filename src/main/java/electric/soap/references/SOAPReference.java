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
import electric.util.XURL;
import electric.util.async.Async;
import electric.util.async.IAsyncTransport;
import electric.util.reflect.Wrappers;
import electric.wsdl.Binding;
import electric.wsdl.WSDL;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * turns java calls into SOAP requests: it finds the operation of the WSDL's SOAP bindings,
 * writes the arguments into a request, sends it down a chain of SOAP references and reads
 * the result and output arguments from the response. a fault comes back as a SOAPException.
 * a call whose context is not the one the reference was bound with, and holds properties
 * (a stub's endpoint or user, say), goes down a chain built for it with those properties.
 * a call whose last argument is an Async goes out with a tme:async header and returns at
 * once; the Async then gives the result, or throws the fault.
 */
public class SOAPReference implements IReference
{
  private ISOAPReference reference;
  private WSDL wsdl;
  private Context proxyContext;

  public SOAPReference( ISOAPReference reference, WSDL wsdl )
  {
    this( reference, wsdl, null );
  }

  /**
   * @param reference the first of the chain to the endpoint
   * @param wsdl the description of the service the calls are written by
   * @param proxyContext the context the chain was built with
   */
  public SOAPReference( ISOAPReference reference, WSDL wsdl, Context proxyContext )
  {
    this.reference = reference;
    this.wsdl = wsdl;
    this.proxyContext = proxyContext;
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

  /**
   * an asynchronous call of a method with a primitive result returns its default
   */
  public Value invoke( Method method, Object[] args, Context context ) throws Throwable
  {
    Value value = invoke( method.getName(), args, method.getParameterTypes(), context );
    Class type = method.getReturnType();
    return value.object == null && type.isPrimitive() && type != void.class ? new Value( Array.get( Array.newInstance( type, 1 ), 0 ) ) : value;
  }

  public Value invoke( String method, Object[] args, Class[] argTypes, Context context ) throws Throwable
  {
    int last = argTypes.length - 1;

    if( last >= 0 && argTypes[ last ] == Async.class )
      return invokeAsync( getOperation( method, Arrays.copyOf( argTypes, last ), -1 ), Arrays.copyOf( args, last ), (Async) args[ last ], context );

    return invoke( getOperation( method, argTypes, -1 ), args == null ? new Object[ 0 ] : args, context );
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

    return invoke( operation, objects, context );
  }

  private Value invoke( SOAPOperation operation, Object[] args, Context context ) throws Throwable
  {
    SOAPMessage request = new SOAPMessage();
    Calls.writeRequest( request, operation, args, wsdl.getNamespaces() );
    return read( getReference( context ).handle( request, new Context() ), operation, args );
  }

  /**
   * sends the request with the context property "async" set to an Async the chain hands the
   * response to; a chain that answers at once gives that response to the caller's async.
   */
  private Value invokeAsync( final SOAPOperation operation, final Object[] args, Async async, Context context ) throws Throwable
  {
    SOAPMessage request = new SOAPMessage();
    Calls.writeRequest( request, operation, args, wsdl.getNamespaces() );
    request.addHeaderElement( SchemaProperties.getTmeNamespace(), "tme", "async" );
    final Async reply = new Async();
    Context callContext = new Context();
    callContext.setProperty( "async", reply );
    final SOAPMessage response = getReference( context ).handle( request, callContext );

    async.setTransportHandler( new IAsyncTransport()
    {
      public Object receive( long timeout ) throws IOException
      {
        SOAPMessage message = response != null ? response : (SOAPMessage) reply.getResponse( timeout );
        return message == null ? null : read( message, operation, args ).object;
      }

      public void send( Object object ) throws IOException
      {
        throw new IOException( "the caller of an asynchronous call sends no response" );
      }
    } );

    return Value.NULL;
  }

  private Value read( SOAPMessage response, SOAPOperation operation, Object[] args ) throws IOException
  {
    if( response == null )
      return Value.NULL;

    if( response.isException() )
      throw new SOAPException( SOAPFaultInfo.create( response ) );

    return Calls.readResponse( response, operation, args, wsdl.getNamespaces() );
  }

  /**
   * @return the bound chain, or one to the context's "endpoint" (else the bound one) built with
   * the proxy context's properties overridden by the call context's
   */
  private ISOAPReference getReference( Context context ) throws RemoteException, MalformedURLException
  {
    if( context == null || context == proxyContext || !context.getPropertyNames().hasNext() )
      return reference;

    Context merged = proxyContext == null ? new Context() : new Context( proxyContext );

    for( Iterator names = context.getPropertyNames(); names.hasNext(); )
    {
      String name = (String) names.next();
      merged.removeProperty( name );

      for( Enumeration values = context.getProperties( name ); values.hasMoreElements(); )
        merged.addProperty( name, values.nextElement() );
    }

    Object endpoint = merged.getProperty( "endpoint" );
    XURL url = endpoint == null ? reference.getEndpoint() : new XURL( endpoint.toString() );
    ISOAPReference chain = SOAPReferenceFactories.newSOAPReference( url, wsdl, merged );

    if( chain == null )
      throw new RemoteException( "no transport for " + url );

    return chain;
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
