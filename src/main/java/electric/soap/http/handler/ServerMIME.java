package electric.soap.http.handler;

import electric.servlet.util.HTTPServletUtil;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.array.ByteArray;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEData;
import electric.wsdl.WSDL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * reads and writes SOAP messages with attachments as multipart/related MIME: the envelope is the
 * start part, the others are attachments; those the service answers with are the thread context's
 * "responseUnreferencedAttachments"
 */
public final class ServerMIME implements IHTTPConstants
{
	static final String ENVELOPE_ID = "soap-envelope";

	/**
	 * @param unreferencedAttachments gets the parts besides the envelope
	 */
	public static SOAPMessage readRequest( HttpServletRequest request, SOAPOptimizations optimizations, Context serviceContext, WSDL wsdl, Vector unreferencedAttachments ) throws IOException, SAXException, ParserConfigurationException
	{
		MIMEData[] parts = MIMEData.readMultipart( request.getInputStream(), request.getContentType() );
		String start = MIMEData.getParameter( request.getContentType(), START );
		int root = 0;

		for( int i = 0; start != null && i < parts.length; i++ )
		{
			if( start.equals( "<" + parts[ i ].getContentId() + ">" ) )
			{
				root = i;
			}
		}

		return readParts( parts, root, optimizations, wsdl, unreferencedAttachments );
	}

	/**
	 * @return the message of the root part; the other parts go to the vector
	 */
	public static SOAPMessage readParts( MIMEData[] parts, int root, SOAPOptimizations optimizations, WSDL wsdl, Vector unreferencedAttachments ) throws IOException, SAXException, ParserConfigurationException
	{
		if( parts.length == 0 )
		{
			throw new IOException( "no SOAP envelope among the parts" );
		}

		SOAPMessage message = new SOAPMessage();
		message.setBytes( parts[ root ].getBytes(), optimizations, wsdl );

		for( int i = 0; i < parts.length; i++ )
		{
			if( i != root )
			{
				unreferencedAttachments.addElement( parts[ i ] );
			}
		}

		return message;
	}

	public static void writeResponse( SOAPMessage response, HttpServletRequest request, HttpServletResponse httpResponse, WSDL wsdl ) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String contentType = writeParts( body, getParts( response, wsdl, Context.thread().removeProperties( "responseUnreferencedAttachments" ) ) );
		httpResponse.setContentType( contentType );
		HTTPServletUtil.writeContent( request, httpResponse, body.toByteArray() );
	}

	/**
	 * @return the envelope as a part with the id ENVELOPE_ID, then the attachments
	 */
	public static MIMEData[] getParts( SOAPMessage message, WSDL wsdl, Enumeration attachments ) throws IOException
	{
		ByteArray bytes = message.getByteArray( wsdl );
		boolean soap12 = ISOAPConstants.SOAP12_ENVELOPE.equals( message.getSoapVersion() );
		MIMEData envelope = new MIMEData( Arrays.copyOfRange( bytes.bytes, bytes.offset, bytes.offset + bytes.length ), soap12 ? "application/soap+xml; charset=UTF-8" : TEXT_XML_UTF_8 );
		envelope.setContentId( ENVELOPE_ID );
		Vector parts = new Vector();
		parts.addElement( envelope );

		while( attachments.hasMoreElements() )
		{
			parts.addElement( attachments.nextElement() );
		}

		return (MIMEData[])parts.toArray( new MIMEData[ parts.size() ] );
	}

	/**
	 * writes the parts as multipart/related, the first part the start
	 * @return the content type, with its boundary
	 */
	public static String writeParts( java.io.OutputStream output, MIMEData[] parts ) throws IOException
	{
		String boundary = MIME_BOUNDARY + "_" + Long.toHexString( System.nanoTime() );
		MIMEData.writeMultipart( output, parts, boundary );
		String type = parts[ 0 ].getContentType();
		return MULTIPART_CONTENT_TYPE + "; type=\"" + type.substring( 0, type.indexOf( ';' ) ) + "\"; start=\"<" + ENVELOPE_ID + ">\"; boundary=\"" + boundary + "\"";
	}
}
