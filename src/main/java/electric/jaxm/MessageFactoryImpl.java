/*
 * Builds SOAPMessageImpl objects, either empty with a version read from a system property or
 * parsed from MIME headers and a stream.
 */
package electric.jaxm;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

public final class MessageFactoryImpl
	extends MessageFactory
{
	public SOAPMessage createMessage() 
		throws SOAPException
	{
		String version = System.getProperty( "com.talrero.soap.SOAPMessage.version" );
		return new SOAPMessageImpl( version );
	}

	
	/**
	 * returns a message read from the given MIME headers and input stream
	 */
	
	public SOAPMessage createMessage( MimeHeaders headers, InputStream in ) 
		throws IOException, SOAPException 
	{
		try
        {
			SOAPMessage message = new SOAPMessageImpl( headers, in );
			return message;
        }

		catch (IOException ioe)
        {
	        // I/O errors pass through unchanged so callers see an IOException; any other failure
	        // while parsing becomes a SOAPException.
	        throw ioe;
        }

		catch (Exception e)
        {
	        throw new SOAPException( e );
        }
				
	}

}
