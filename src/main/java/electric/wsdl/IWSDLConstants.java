package electric.wsdl;

import electric.xml.io.schema.ISchemaConstants;

import java.io.File;

/**
 * Namespaces of WSDL 1.1 and its SOAP binding; the file separator of the tools.
 */
public interface IWSDLConstants extends ISchemaConstants
{
  String WSDL_SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";
  String WSDL_SOAP12_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap12/";
  String SOAP_HTTP_TRANSPORT = "http://schemas.xmlsoap.org/soap/http";
  String FILE_SEPARATOR = File.separator;
}
