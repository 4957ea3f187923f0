/*
 * Namespace URIs for the SOAP 1.1 and SOAP 1.2 encodings and for WSDL documents.
 */
package electric.xml.io.schema;

/**
 * constants of the schema layer.
 */
public interface ISchemaConstants
{
	String SOAP11_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";
	String SOAP12_ENCODING = "http://www.w3.org/2003/05/soap-encoding";
	String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
}
