package electric.proxy;

import electric.service.descriptor.IOperationDescriptor;
import electric.util.Context;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;

/**
 * a reference to a service, invoked by operation, by method or by name.
 */
public interface IReference
{
  WSDL getWSDL();

  Value invoke( IOperationDescriptor operation, Object[] args, Context context ) throws Throwable;

  Value invoke( Method method, Object[] args, Context context ) throws Throwable;

  Value invoke( String method, Object[] args, Class[] argTypes, Context context ) throws Throwable;

  /**
   * invokes by name, converting each string to the type of its argument.
   */
  Value invoke( String method, String[] args, Context context ) throws Throwable;
}
