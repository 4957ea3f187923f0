package electric.soap.local.handlers.service;

import electric.glue.IGLUELoggingConstants;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.VersionController;
import electric.soap.rpc.Calls;
import electric.soap.rpc.Parameter;
import electric.soap.util.SOAPInterceptors;
import electric.soap.wsdl.SOAPOperation;
import electric.util.Context;
import electric.util.Value;
import electric.util.array.ArrayUtil;
import electric.util.async.Async;
import electric.util.log.Log;
import electric.xml.io.Namespaces;

import java.io.IOException;

/**
 * the last handler of a service's chain: it finds the operation a request calls, reads the
 * arguments, invokes the service through its reference and writes the result and output
 * arguments, or the fault, in a response of the request's SOAP version. a request that
 * can't be read is a "Client" fault, an exception of the service a "Server" fault unless it
 * names its code. the service context's interceptors see the request and the response, which
 * is written with the optimizations of the request that the server allows.
 * where the message context holds an Async (property "async"), an asynchronous operation gets
 * it as its last argument and the response goes through it.
 */
public final class ServiceHandler implements ISOAPHandler, ISOAPConstants, IGLUELoggingConstants
{
  private static final String[] VERSIONS = { SOAP11_ENVELOPE, SOAP12_ENVELOPE };

  private IService service;
  private IOperationLookup operationLookup;

  public ServiceHandler( IService service )
  {
    this.service = service;
  }

  public String toString()
  {
    return "ServiceHandler( " + service + " )";
  }

  public SOAPMessage handle( SOAPMessage request, Context messageContext )
  {
    Async async = (Async) messageContext.getProperty( "async" );
    SOAPMessage response = handle( request, messageContext, async );

    if( async == null || response == null )
      return response;

    try
    {
      async.setResponse( response );
    }
    catch( IOException exception )
    {
      if( Log.isLogging( EXCEPTION_EVENT ) )
        Log.log( EXCEPTION_EVENT, exception );
    }

    return null;
  }

  private SOAPMessage handle( SOAPMessage request, Context messageContext, Async async )
  {
    SOAPOperation operation;
    Namespaces namespaces;
    Object[] args;
    Class[] argTypes;

    try
    {
      new VersionController().approve( request, VERSIONS );
      SOAPInterceptors.callInterceptors( service.getContext(), messageContext, "inboundSoapRequestInterceptor", request );
      operation = getOperationLookup().getOperation( request );

      if( operation == null )
        throw new NoSuchMethodException( "no operation for the request" );

      namespaces = service.getWSDL().getNamespaces();
      args = Calls.readRequest( request, operation, namespaces );
      argTypes = getArgTypes( operation );
    }
    catch( Throwable throwable )
    {
      return newFault( request, throwable instanceof SOAPException ? throwable : new SOAPException( throwable, "Client" ) );
    }

    SOAPMessage response = new SOAPMessage( request.getSoapVersion() );
    response.setAttachmentStyle( request.getAttachmentStyle() );

    if( SOAPOptimizations.hasServerSideOptimizationsEnabled() )
    {
      SOAPOptimizations optimizations = new SOAPOptimizations( request.getOptimizations() );
      optimizations.stripDisabled();
      response.setOptimizations( optimizations );
    }

    try
    {
      Object[] callArgs = operation.isAsync() ? ArrayUtil.addElement( args, async ) : args;
      Class[] callTypes = operation.isAsync() ? (Class[]) ArrayUtil.addElement( argTypes, Async.class ) : argTypes;
      Value result = service.getReference().invoke( operation.getMethodName(), callArgs, callTypes, messageContext );

      if( operation.getOutput() == null )
        return null;

      Calls.writeResponse( response, operation, result == null ? null : result.object, args, namespaces );
    }
    catch( Throwable throwable )
    {
      return newFault( request, throwable );
    }

    SOAPInterceptors.callInterceptors( service.getContext(), messageContext, "outboundSoapResponseInterceptor", response );
    return response;
  }

  private synchronized IOperationLookup getOperationLookup()
  {
    if( operationLookup == null )
      operationLookup = OperationLookupFactories.getOperationLookup( service.getWSDL(), service.getContext() );

    return operationLookup;
  }

  /**
   * @return the java classes of the parameters, holders for the output ones
   */
  private static Class[] getArgTypes( SOAPOperation operation ) throws ClassNotFoundException
  {
    Parameter[] parameters = operation.getParameters();
    Class[] types = new Class[ parameters.length ];

    for( int i = 0; i < types.length; i++ )
      types[ i ] = parameters[ i ].getJavaClass();

    return types;
  }

  private static SOAPMessage newFault( SOAPMessage request, Throwable throwable )
  {
    if( Log.isLogging( EXCEPTION_EVENT ) )
      Log.log( EXCEPTION_EVENT, throwable );

    SOAPMessage response = new SOAPMessage( request.getSoapVersion() );
    response.setException( throwable );
    return response;
  }
}
