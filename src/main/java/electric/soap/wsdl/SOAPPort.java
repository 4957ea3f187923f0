/*
 * Writes a port as a wsdl port element under a service, naming its binding by a prefixed QName and
 * giving its endpoint as the location of a soap:address child.
 */
package electric.soap.wsdl;

import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLConstants;
import electric.wsdl.Port;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * A port with a SOAP binding at an address.
 */
public class SOAPPort
  extends Port
{
  public SOAPPort( String name, Binding binding, XURL endpoint )
  {
    super( name, binding, endpoint );
  }

  public void writeWSDL( Element service )
  {
    // The port element reuses the prefix of the service element.
    Element port = DomUtils.addElement( service, service.getPrefix(), "port" );
    DomUtils.setAttribute( port, "name", name );
    DomUtils.setAttribute( port, "binding", DomUtils.getPrefixedQName( port, binding.getNamespace(), binding.getName() ) );

    Element address = DomUtils.addElement( port, DomUtils.getPrefix( port, IWSDLConstants.WSDL_SOAP_NAMESPACE, "soap" ), "address" );
    DomUtils.setAttribute( address, "location", endpoint.toString() );
  }
}
