/*
 * reads a request's whole HTTP body as one SOAP envelope and writes the response envelope back as
 * the whole body, with no MIME or DIME parts. the caller gives the envelope namespace to fall back
 * on for a message that cannot tell its own.
 */
package electric.soap.http.handler;

import electric.servlet.util.HTTPServletUtil;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.Context;
import electric.util.io.Streams;
import electric.wsdl.WSDL;

import java.io.IOException;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * reads and writes SOAP messages that are the whole HTTP body
 */
public final class ServerNoAttachments
{
	/**
	 * @param soapVersion the envelope namespace of a message that cannot tell its own
	 */
	public static SOAPMessage readRequest( HttpServletRequest request, SOAPOptimizations optimizations, Context serviceContext, WSDL wsdl, Vector unreferencedAttachments, String soapVersion ) throws IOException, SAXException, ParserConfigurationException
	{
		SOAPMessage message = new SOAPMessage( soapVersion );
		// the stream is read to its end, so the entire body is one envelope; nothing is added to
		// unreferencedAttachments.
		message.setBytes( Streams.readFully( request.getInputStream() ), optimizations, wsdl );
		return message;
	}

	public static void writeResponse( SOAPMessage response, HttpServletRequest request, HttpServletResponse httpResponse, WSDL wsdl ) throws IOException
	{
		// unlike the MIME and DIME writers, this sets no content type and leaves the thread's
		// "responseUnreferencedAttachments" in place.
		HTTPServletUtil.writeContent( request, httpResponse, response.getByteArray( wsdl ) );
	}
}
