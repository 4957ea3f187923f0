package electric.jaxm;

import javax.xml.soap.SOAPMessage;

/**
 * this class bridges between the GLUE SOAPMessage and the SAAJ reference implementation of SOAPMessage
 */
 
public class SOAPMessageHelper
{    
    /**
     * creates a new SOAPMessage from a GLUE SOAPMessage
     */
    
    public static SOAPMessage create( electric.soap.SOAPMessage message )
    {
        return new SOAPMessageImpl( message );
    }
    
    /**
     * returns true if the SOAPMessage object is a valid SOAP message created by the
     * create(electric.soap.SOAPMessage) method
     */
    
    public static boolean valid( SOAPMessage soapMessage )
    {
        // Exact class comparison rather than instanceof, so only objects whose runtime class is
        // SOAPMessageImpl pass. A null argument throws NullPointerException.
        if ( soapMessage.getClass() == SOAPMessageImpl.class )
            return true;
        
        return false;
    }
    
    /**
     * returns the GLUE SOAPMessage implementation being used by the SAAJ reference implementation
     */
    
    public static electric.soap.SOAPMessage getImplementation( SOAPMessage soapMessage )
    {
        // Callers get null, not an exception, for any message not built by create.
        if ( !valid( soapMessage ) )
            return null;
        
        return ( (SOAPMessageImpl) soapMessage ).getSOAPMessage();
    } 
}
