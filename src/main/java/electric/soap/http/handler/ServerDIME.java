package electric.soap.http.handler;

import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.dime.DIME;
import electric.util.dime.IDIMEConstants;
import electric.util.mime.MIMEData;
import electric.wsdl.WSDL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * reads and writes SOAP messages with attachments as DIME: the first record is the envelope, typed
 * by its namespace, the others are attachments; a message read so is answered so
 */
public final class ServerDIME implements IDIMEConstants
{
	/**
	 * @param unreferencedAttachments gets the records besides the envelope
	 */
	public static SOAPMessage readRequest( HttpServletRequest request, SOAPOptimizations optimizations, Context serviceContext, WSDL wsdl, Vector unreferencedAttachments ) throws IOException, SAXException, ParserConfigurationException
	{
		SOAPMessage message = ServerMIME.readParts( DIME.read( request.getInputStream() ), 0, optimizations, wsdl, unreferencedAttachments );
		message.setAttachmentStyle( "dime" );
		return message;
	}

	public static void writeResponse( SOAPMessage response, HttpServletRequest request, HttpServletResponse httpResponse, WSDL wsdl ) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DIME.write( body, getRecords( response, wsdl, Context.thread().removeProperties( "responseUnreferencedAttachments" ) ) );
		httpResponse.setContentType( DIME_CONTENT_TYPE );
		HTTPServletUtil.writeContent( request, httpResponse, body.toByteArray() );
	}

	/**
	 * @return the envelope, typed by its namespace, then the attachments
	 */
	public static MIMEData[] getRecords( SOAPMessage message, WSDL wsdl, java.util.Enumeration attachments ) throws IOException
	{
		MIMEData[] records = ServerMIME.getParts( message, wsdl, attachments );
		records[ 0 ].getHeaders().setContentType( message.getSoapVersion() );
		return records;
	}
}
