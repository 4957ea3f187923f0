package electric.soap;

/**
 * the namespaces of the soap envelopes.
 */
public interface ISOAPConstants
{
  String SOAP11_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";
  String SOAP12_ENVELOPE = "http://www.w3.org/2003/05/soap-envelope";
}
