package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.dom.Elements;

/**
 * checks the header blocks of a message that reached its receiver.
 */
public final class SOAPHeaders implements ISOAPConstants
{
  private static final String[] ROLES_11 = { null, "http://schemas.xmlsoap.org/soap/actor/next" };
  private static final String[] ROLES_12 = { null, SOAP12_ENVELOPE + "/role/next", SOAP12_ENVELOPE + "/role/ultimateReceiver" };

  /**
   * @throws SOAPException a MustUnderstand fault for the first header block that this receiver
   * must understand, since none is processed after the interceptors
   */
  public static void checkHeaders( SOAPMessage message, Context messageContext ) throws SOAPException
  {
    String[] roles = message.getSoapVersion().equals( SOAP12_ENVELOPE ) ? ROLES_12 : ROLES_11;

    for( int i = 0; i < roles.length; i++ )
    {
      Elements headers = message.getMustUnderstandHeaderElements( roles[ i ] );

      if( headers.hasMoreElements() )
        throw new SOAPException( "header " + headers.next().getLocalName() + " was not understood", "MustUnderstand" );
    }
  }
}
