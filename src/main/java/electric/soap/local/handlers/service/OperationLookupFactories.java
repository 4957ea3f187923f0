package electric.soap.local.handlers.service;

import electric.soap.local.handlers.service.rpc.RPCOperationLookup;
import electric.soap.local.handlers.service.wrapped.WrappedOperationLookup;
import electric.soap.wsdl.SOAPBinding;
import electric.util.Context;
import electric.wsdl.Binding;
import electric.wsdl.WSDL;

/**
 * makes the operation lookup that suits a service's WSDL.
 */
public final class OperationLookupFactories
{
  /**
   * @return a lookup by wrapper element for a document style SOAP binding, else one by rpc call
   */
  public static IOperationLookup getOperationLookup( WSDL wsdl, Context context )
  {
    Binding[] bindings = wsdl.getBindings( SOAPBinding.class );

    if( bindings.length > 0 && "document".equals( ((SOAPBinding) bindings[ 0 ]).getStyle() ) )
      return new WrappedOperationLookup( wsdl, context );

    return new RPCOperationLookup( wsdl, context );
  }
}
