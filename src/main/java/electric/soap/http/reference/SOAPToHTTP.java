/*
 * sends a SOAP request to an HTTP endpoint and turns the reply back into a SOAP message. handle
 * copies the message's MIME headers onto an outbound request and adds SOAPAction and, where used,
 * the optimization header. getBody then picks a plain, DIME or MIME body, using the same
 * ServerMIME and ServerDIME code as the server side. after the send, readResponse chooses a parser
 * by content type. the first part is the envelope, and the rest go to the thread context.
 */
package electric.soap.http.reference;

import electric.glue.IGLUELoggingConstants;
import electric.http.HTTPMessage;
import electric.http.InboundHTTPResponse;
import electric.http.OutboundHTTPRequest;
import electric.soap.ISOAPConstants;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.http.handler.ServerDIME;
import electric.soap.http.handler.ServerMIME;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.dime.DIME;
import electric.util.dime.IDIMEConstants;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.ArraySource;
import electric.util.io.Streams;
import electric.util.mime.MIMEData;
import electric.wsdl.WSDL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Client-side reference that sends a SOAP request over HTTP or HTTPS and reads the response,
 * a fault coming with status 500. Attachments in the thread context's "requestUnreferencedAttachments"
 * go with the request, as MIME, or as DIME when the proxy context's "attachmentStyle" is "dime";
 * those of the response are added to the thread context's "unreferencedAttachments".
 */
public final class SOAPToHTTP implements ISOAPReference, IHTTPConstants, IDIMEConstants, IGLUELoggingConstants
{
	/**
	 * fixed at construction; the proxy context configures the HTTP message and picks the
	 * attachment style.
	 */
	private XURL endpoint;
	private WSDL wsdl;
	private Context proxyContext;

	public SOAPToHTTP( XURL endpoint, WSDL wsdl, Context proxyContext )
	{
		this.endpoint = endpoint;
		this.wsdl = wsdl;
		this.proxyContext = proxyContext;
	}

	public String toString()
	{
		return "SOAPToHTTP( " + endpoint + " )";
	}

	public WSDL getWSDL()
	{
		return wsdl;
	}

	public XURL getEndpoint()
	{
		return endpoint;
	}

	/**
	 * @param context "soapAction" gives the SOAPAction header, empty by default
	 * @throws SOAPException for a response that is no SOAP message, with its status
	 */
	public SOAPMessage handle( SOAPMessage request, Context context ) throws RemoteException, SecurityException
	{
		try
		{
			OutboundHTTPRequest httpRequest = new OutboundHTTPRequest();
			httpRequest.setPath( endpoint );
			// every value of every header is copied, so a repeated MIME header becomes a repeated
			// HTTP header.
			for( Enumeration names = request.getMIMEHeaders().getHeaderNames(); names.hasMoreElements(); )
			{
				String name = (String)names.nextElement();
				for( Enumeration values = request.getMIMEHeaders().getHeaders( name ); values.hasMoreElements(); )
					httpRequest.addHeader( name, (String)values.nextElement() );
			}

			String action = ( context == null ) ? null : context.getStringProperty( "soapAction" );
			// the value is always quoted; with no context or no "soapAction" property the header
			// is "".
			httpRequest.setHeader( "SOAPAction", "\"" + ( ( action == null ) ? "" : action ) + "\"" );
			SOAPOptimizations optimizations = request.getOptimizations();
			if( optimizations.hasOptimizations() )
			{
				// the SOAP 1.2 flag is set before the description is taken, so the header carries
				// the envelope version too.
				optimizations.setSoap12( ISOAPConstants.SOAP12_ENVELOPE.equals( request.getSoapVersion() ) );
				httpRequest.setHeader( "GLUEOptimized", optimizations.getDescription() );
			}

			// getBody runs before the message is built because it also sets the Content-Type
			// header on httpRequest.
			httpRequest.setSource( new ArraySource( getBody( request, httpRequest ), HTTP_EVENT ) );
			HTTPMessage message = new HTTPMessage( httpRequest, endpoint, 2, proxyContext );
			InboundHTTPResponse response = message.send();
			message.releaseChannel();
			return readResponse( response );
		}
		catch( RemoteException exception )
		{
			// remote exceptions pass unchanged; any other failure, such as an IOException, is
			// wrapped with the endpoint in its message.
			throw exception;
		}
		catch( Exception exception )
		{
			throw new RemoteException( "SOAP request to " + endpoint + " failed", exception );
		}
	}

	/**
	 * @return the body of the request, with its content type set
	 */
	private byte[] getBody( SOAPMessage request, OutboundHTTPRequest httpRequest ) throws IOException
	{
		// removing the attachments from the thread context keeps a later call on this thread from
		// sending them again.
		Enumeration attachments = Context.thread().removeProperties( "requestUnreferencedAttachments" );
		ByteArrayOutputStream body = new ByteArrayOutputStream();

		if( !attachments.hasMoreElements() )
		{
			// with an empty enumeration getParts yields only the envelope, whose bytes and type,
			// text/xml or application/soap+xml for SOAP 1.2, make the whole body.
			MIMEData envelope = ServerMIME.getParts( request, wsdl, attachments )[ 0 ];
			body.write( envelope.getBytes() );
			httpRequest.setHeader( CONTENT_TYPE, envelope.getContentType() );
		}
		else if( "dime".equalsIgnoreCase( Context.getProperty( proxyContext, "attachmentStyle" ) + "" ) )
		{
			DIME.write( body, ServerDIME.getRecords( request, wsdl, attachments ) );
			httpRequest.setHeader( CONTENT_TYPE, DIME_CONTENT_TYPE );
		}
		else
		{
			// writeParts returns the multipart type with its start and boundary, which becomes the
			// header.
			httpRequest.setHeader( CONTENT_TYPE, ServerMIME.writeParts( body, ServerMIME.getParts( request, wsdl, attachments ) ) );
		}

		return body.toByteArray();
	}

	private SOAPMessage readResponse( InboundHTTPResponse response ) throws Exception
	{
		String contentType = response.getHeader( CONTENT_TYPE );
		MIMEData[] parts;

		if( HTTPUtil.isDIMEMultipart( contentType ) )
		{
			parts = DIME.read( response.getInputStream() );
		}
		else if( HTTPUtil.isMultipart( contentType ) )
		{
			parts = MIMEData.readMultipart( response.getInputStream(), contentType );
		}
		else if( contentType != null && contentType.toLowerCase().indexOf( "xml" ) >= 0 || response.getHeader( "GLUEOptimized" ) != null )
		{
			parts = new MIMEData[] { new MIMEData( Streams.readFully( response.getInputStream() ), contentType ) };
		}
		else
		{
			// a non-XML reply, such as an HTML error page, gives this exception with the status; a
			// fault arrives as XML and is parsed.
			throw new SOAPException( "HTTP " + response.getStatus() + " " + response.getMessage() + " from " + endpoint );
		}

		Vector attachments = new Vector();
		// part 0 is taken as the envelope here, even for MIME replies that name a start part.
		SOAPMessage message = ServerMIME.readParts( parts, 0, SOAPOptimizations.getSOAPOptimizations( response.getHeader( "GLUEOptimized" ) ), wsdl, attachments );

		for( int i = 0; i < attachments.size(); i++ )
		{
			// each attachment is added as a separate value under the property.
			Context.thread().addProperty( "unreferencedAttachments", attachments.elementAt( i ) );
		}

		return message;
	}
}
