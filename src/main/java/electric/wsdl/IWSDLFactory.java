package electric.wsdl;

import electric.service.descriptor.IOperationDescriptor;
import electric.util.Context;
import electric.util.XURL;
import electric.xml.io.schema.SchemaException;

/**
 * Adds the port type, binding and ports of one protocol to a WSDL.
 */
public interface IWSDLFactory
{
  void addPorts( WSDL wsdl, Service service, String portTypeName, IOperationDescriptor[] methods, XURL[] endpoints, Context context )
    throws WSDLException, SchemaException;
}
