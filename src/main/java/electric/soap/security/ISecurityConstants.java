package electric.soap.security;

/**
 * namespaces of WS-Security 1.0 (OASIS 2004), of its 2002/12 draft and of XML signature and encryption.
 */
public interface ISecurityConstants
{
  String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
  String WSSE_DRAFT_NS = "http://schemas.xmlsoap.org/ws/2002/12/secext";
  String WSU_DRAFT_NS = "http://schemas.xmlsoap.org/ws/2002/07/utility";
  String DSIG_NS = "http://www.w3.org/2000/09/xmldsig#";
  String XENC_NS = "http://www.w3.org/2001/04/xmlenc#";
}
