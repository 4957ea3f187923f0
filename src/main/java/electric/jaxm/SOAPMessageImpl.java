/*
 * adapts an internal SOAP message to the SAAJ message API: the document of the internal message is
 * the SOAP part, and this class adds the MIME headers, the attachment list and the saveRequired
 * flag. wrap is where DOM nodes become SAAJ nodes, choosing the wrapper by namespace and parent,
 * and the wrappers call back into it. changes to attachments set saveRequired, and writeTo and
 * SOAPConnectionImpl call saveChanges first, so the Content-Type and its boundary match what is
 * written. a message read from a stream keeps the headers it came with and starts out saved.
 */
package electric.jaxm;

import electric.soap.ISOAPConstants;
import electric.soap.http.handler.ServerMIME;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.xml.dom.DomUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * SAAJ message over an internal SOAP message; its SOAP part is the internal message's document.
 */
public final class SOAPMessageImpl
	extends javax.xml.soap.SOAPMessage
{
	/**
	 * the internal message; the wrappers reach it as message.message for the envelope namespace,
	 * header and body.
	 */
	electric.soap.SOAPMessage message;
	/**
	 * built with this message so that its wrappers can call wrap.
	 */
	private final SOAPPartImpl soapPart = new SOAPPartImpl( this );
	private final ArrayList attachments = new ArrayList();
	/**
	 * headers of the message as a whole; saveChanges sets Content-Type here, and writeTo reads the
	 * boundary back from it.
	 */
	private final MimeHeaders mimeHeaders = new MimeHeaders();
	/**
	 * starts true so a new message gets its Content-Type before it is first written.
	 */
	private boolean saveRequired = true;

	public SOAPMessageImpl( electric.soap.SOAPMessage message )
	{
		this.message = message;
	}


	/**
	 * a message with an empty header and body in the envelope namespace, SOAP 1.1 if null
	 */
	public SOAPMessageImpl( String version )
	{
		this( new electric.soap.SOAPMessage( version ) );
		// the header is added on creation, so getSOAPHeader does not throw for a new message.
		message.addHeader();
	}


	/**
	 * a message read from the stream, with the MIME headers it came with; a multipart/related
	 * stream has the SOAP part first and the attachments after it
	 */
	public SOAPMessageImpl( MimeHeaders headers, InputStream in )
		throws IOException, SOAPException
	{
		// starts from a fresh SOAP 1.1 message before the stream is read into the SOAP part.
		this( (String) null );
		for (Iterator iterator = headers.getAllHeaders(); iterator.hasNext();)
		{
			MimeHeader header = (MimeHeader) iterator.next();
			mimeHeaders.addHeader( header.getName(), header.getValue() );
			// each header goes both to the SAAJ headers and to the internal message.
			message.addMIMEHeader( header.getName(), header.getValue() );
		}

		String[] type = headers.getHeader( IHTTPConstants.CONTENT_TYPE );
		// only the first Content-Type value counts.
		if (type != null && HTTPUtil.isMultipart( type[ 0 ] ))
		{
			// the first MIME part becomes the stream for the SOAP part, and each later part
			// becomes an attachment, in order.
			MIMEData[] parts = MIMEData.readMultipart( in, type[ 0 ] );
			in = new ByteArrayInputStream( parts[ 0 ].getBytes() );
			for (int i = 1; i < parts.length; i++)
				attachments.add( toAttachmentPart( parts[ i ] ) );
		}

		soapPart.setContent( new StreamSource( in ) );
		// the message as read counts as saved, so the headers it came with are kept until a change
		// sets saveRequired.
		saveRequired = false;
	}


	public electric.soap.SOAPMessage getSOAPMessage()
	{
		return message;
	}


	/**
	 * returns the SAAJ node for a node of the document, by its place in the envelope
	 */
	NodeImpl wrap( Node node )
	{
		// character data (text, CDATA, comments) gets a text wrapper, and any other node that is
		// not an element a plain node wrapper.
		if (node instanceof CharacterData)
			return new TextImpl( this, (CharacterData) node );
		else if (!(node instanceof Element))
			return new NodeImpl( this, node );

		Element element = (Element) node;
		String name = element.getLocalName();
		Node parent = element.getParentNode();
		// null for a detached element or one whose parent is the document.
		String parentName = parent == null ? null : parent.getLocalName();

		// the tests run in order and the first match wins: an element in the envelope namespace is
		// typed by its own name, a child of an envelope Header or Body by its parent, then the
		// detail of a fault and its children. e.g. a Fault in the envelope namespace inside Body
		// becomes a fault, not a body element, because its own-name test comes first.
		if (inEnvelope( element ) && name.equals( "Envelope" ))
			return new SOAPEnvelopeImpl( this, element );
		else if (inEnvelope( element ) && name.equals( "Header" ))
			return new SOAPHeaderImpl( this, element );
		else if (inEnvelope( element ) && name.equals( "Body" ))
			return new SOAPBodyImpl( this, element );
		else if (inEnvelope( element ) && name.equals( "Fault" ))
			return new SOAPFaultImpl( this, element );
		else if (inEnvelope( parent ) && "Header".equals( parentName ))
			return new SOAPHeaderElementImpl( this, element );
		else if (inEnvelope( parent ) && "Body".equals( parentName ))
			return new SOAPBodyElementImpl( this, element );
		else if (isDetail( element ))
			return new DetailImpl( this, element );
		else if (inEnvelope( parent ) && "Fault".equals( parentName ))
			return new SOAPFaultElementImpl( this, element );
		else if (isDetail( parent ))
			return new DetailEntryImpl( this, element );

		return new SOAPElementImpl( this, element );
	}


	private boolean inEnvelope( Node node )
	{
		// the internal message's envelope namespace decides, so SOAP 1.1 and 1.2 elements are told
		// apart; a null namespace never matches.
		return node != null && message.getEnvelopeNamespace().equals( node.getNamespaceURI() );
	}


	/**
	 * true for the detail of a fault: "detail" in SOAP 1.1, "Detail" in SOAP 1.2
	 */
	private boolean isDetail( Node node )
	{
		if (node == null || !inEnvelope( node.getParentNode() ) || !"Fault".equals( node.getParentNode().getLocalName() ))
			return false;

		// the detail's own namespace picks the expected name: in the envelope namespace it must be
		// Detail, outside it detail.
		return inEnvelope( node ) ? "Detail".equals( node.getLocalName() ) : "detail".equals( node.getLocalName() );
	}

	// ---------------------------- parts ----------------------------

	public SOAPPart getSOAPPart()
	{
		return soapPart;
	}


	public SOAPBody getSOAPBody()
		throws SOAPException
	{
		return soapPart.getEnvelope().getBody();
	}


	public SOAPHeader getSOAPHeader()
		throws SOAPException
	{
		// unlike getSOAPBody, which gives null, a missing header throws.
		SOAPHeader header = soapPart.getEnvelope().getHeader();
		if (header == null)
			throw new SOAPException( "message has no header" );

		return header;
	}


	public void setContentDescription( String description )
	{
		mimeHeaders.setHeader( "Content-Description", description );
	}


	public String getContentDescription()
	{
		String[] values = mimeHeaders.getHeader( "Content-Description" );
		// only the first value is returned.
		return values == null ? null : values[ 0 ];
	}


	public MimeHeaders getMimeHeaders()
	{
		return mimeHeaders;
	}

	// ---------------------------- attachments ----------------------------

	public AttachmentPart createAttachmentPart()
	{
		return new AttachmentPartImpl();
	}


	/**
	 * the attachment of a MIME part, with its headers
	 */
	private AttachmentPart toAttachmentPart( MIMEData data )
		throws SOAPException
	{
		AttachmentPart part = createAttachmentPart();
		// every value of every header of the part is copied, then the raw bytes with the part's
		// content type.
		for (Enumeration names = data.getHeaders().getHeaderNames(); names.hasMoreElements();)
		{
			String name = (String) names.nextElement();
			for (Enumeration values = data.getHeaders().getHeaders( name ); values.hasMoreElements();)
				part.addMimeHeader( name, (String) values.nextElement() );
		}

		part.setRawContentBytes( data.getBytes(), 0, data.getBytes().length, data.getContentType() );
		return part;
	}


	/**
	 * the SOAP part and the attachments as MIME parts, the SOAP part first
	 */
	private MIMEData[] getParts()
		throws IOException, SOAPException
	{
		Vector parts = new Vector();
		// each attachment becomes a MIME part from its headers and raw bytes, keeping the order of
		// the list.
		for (Iterator iterator = attachments.iterator(); iterator.hasNext();)
		{
			AttachmentPart part = (AttachmentPart) iterator.next();
			MIMEHeaders headers = new MIMEHeaders();
			for (Iterator mime = part.getAllMimeHeaders(); mime.hasNext();)
			{
				MimeHeader header = (MimeHeader) mime.next();
				headers.addHeader( header.getName(), header.getValue() );
			}

			parts.add( new MIMEData( headers, part.getRawContentBytes() ) );
		}

		return ServerMIME.getParts( message, null, parts.elements() );
	}


	public void addAttachmentPart( AttachmentPart part )
	{
		attachments.add( part );
		// an attachment changes the content type to multipart, so a save is needed before writing.
		saveRequired = true;
	}


	public int countAttachments()
	{
		return attachments.size();
	}


	public Iterator getAttachments()
	{
		// a copy, so the caller may add or remove attachments while iterating; the parts
		// themselves are shared.
		return new ArrayList( attachments ).iterator();
	}


	public Iterator getAttachments( MimeHeaders headers )
	{
		return getMatching( headers ).iterator();
	}


	public void removeAttachments( MimeHeaders headers )
	{
		// removes every attachment that getMatching finds; an empty set of headers matches all of
		// them.
		attachments.removeAll( getMatching( headers ) );
		saveRequired = true;
	}


	public void removeAllAttachments()
	{
		attachments.clear();
		saveRequired = true;
	}


	/**
	 * returns the attachment that the element refers to by its href "cid:..." or null
	 */
	public AttachmentPart getAttachment( SOAPElement element )
		throws SOAPException
	{
		String href = DomUtils.getAttributeValue( element, "href" );
		if (href == null || !href.startsWith( "cid:" ))
			return null;

		for (Iterator iterator = attachments.iterator(); iterator.hasNext();)
		{
			AttachmentPart part = (AttachmentPart) iterator.next();
			String id = part.getContentId();
			// angle brackets around the Content-ID are stripped before it is compared with the
			// text after "cid:", e.g. "<a1>" matches href "cid:a1"; the first match is returned.
			if (id != null && id.replaceAll( "^<|>$", "" ).equals( href.substring( 4 ) ))
				return part;
		}

		return null;
	}


	/**
	 * the attachments that have every one of the headers
	 */
	private ArrayList getMatching( MimeHeaders headers )
	{
		ArrayList matching = new ArrayList();
		for (Iterator parts = attachments.iterator(); parts.hasNext();)
		{
			AttachmentPart part = (AttachmentPart) parts.next();
			boolean matches = true;
			// a header matches when any of the part's values for that name equals it; the loop
			// stops at the first header that fails, and with no headers every part matches.
			for (Iterator iterator = headers.getAllHeaders(); matches && iterator.hasNext();)
			{
				MimeHeader header = (MimeHeader) iterator.next();
				String[] values = part.getMimeHeader( header.getName() );
				matches = values != null && java.util.Arrays.asList( values ).contains( header.getValue() );
			}

			if (matches)
				matching.add( part );
		}

		return matching;
	}

	// ---------------------------- writing ----------------------------

	/**
	 * sets the content type of the SOAP version, or with attachments that of multipart/related
	 * with a new boundary
	 */
	public void saveChanges()
		throws SOAPException
	{
		boolean soap12 = ISOAPConstants.SOAP12_ENVELOPE.equals( message.getEnvelopeNamespace() );
		try
		{
			// with attachments the parts are written to a buffer that is thrown away, so that
			// ServerMIME.writeParts yields the multipart content type with its boundary; without
			// them the type follows the SOAP version.
			mimeHeaders.setHeader( "Content-Type", !attachments.isEmpty() ? ServerMIME.writeParts( new ByteArrayOutputStream(), getParts() ) : soap12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8" );
		}
		catch (IOException exception)
		{
			throw new SOAPException( exception );
		}

		// reached only once Content-Type is set; a failure leaves saveRequired as it was.
		saveRequired = false;
	}


	public boolean saveRequired()
	{
		return saveRequired;
	}


	/**
	 * writes the SOAP part, or with attachments the parts between delimiters of the boundary that
	 * the content type names
	 */
	public void writeTo( OutputStream out )
		throws IOException, SOAPException
	{
		// saving first keeps the boundary in Content-Type the same as the one written below.
		if (saveRequired)
			saveChanges();

		if (attachments.isEmpty())
			out.write( DomUtils.getBytes( message.getDocument() ) );
		else
			MIMEData.writeMultipart( out, getParts(), MIMEData.getParameter( mimeHeaders.getHeader( "Content-Type" )[ 0 ], IHTTPConstants.BOUNDARY ) );

		out.flush();
	}
}
