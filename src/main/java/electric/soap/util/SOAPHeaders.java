package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import org.w3c.dom.Element;

/**
 * checks the header blocks of a message that reached its receiver.
 */
public final class SOAPHeaders implements ISOAPConstants
{
  /**
   * @throws SOAPException a MustUnderstand fault for the first header block that must be
   * understood by this receiver, since none is processed after the interceptors
   */
  public static void checkHeaders( SOAPMessage message, Context messageContext ) throws SOAPException
  {
    String version = message.getSoapVersion();

    for( Elements headers = message.getHeaderElements(); headers.hasMoreElements(); )
    {
      Element header = headers.next();
      String mustUnderstand = DomUtils.getAttributeValue( header, version, "mustUnderstand" );
      String role = DomUtils.getAttributeValue( header, version, version.equals( SOAP12_ENVELOPE ) ? "role" : "actor" );

      if( ("1".equals( mustUnderstand ) || "true".equals( mustUnderstand )) && (role == null || role.endsWith( "/next" ) || role.endsWith( "/ultimateReceiver" )) )
        throw new SOAPException( "header " + header.getLocalName() + " was not understood", "MustUnderstand" );
    }
  }
}
