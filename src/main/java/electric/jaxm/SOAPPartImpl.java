/*
 * wraps a SOAPMessageImpl so that its current document can be used as a SAAJ SOAPPart and as a DOM
 * Document. Nearly every DOM call asks the message for its document at the moment of the call and
 * forwards to it. Nodes that come in as arguments are first passed through NodeImpl.unwrap, and
 * the nodes that come back are returned as the document gives them. setContent serializes any
 * Source to bytes and loads them into the message, so later document() calls see the new content.
 * MIME headers are stored in this part only and are not read from the message.
 */
package electric.jaxm;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.Source;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * the SOAP part of a message: the live document of the wrapped message. the DOM methods hand on
 * to that document.
 */
final class SOAPPartImpl
	extends SOAPPart
{
	/**
	 * the message whose document backs every DOM call; it is fixed at construction and never
	 * replaced.
	 */
	private final SOAPMessageImpl message;
	/**
	 * headers are kept in this part's own MimeHeaders object; the header methods below only read
	 * and change this object.
	 */
	private final MimeHeaders mimeHeaders = new MimeHeaders();

	SOAPPartImpl( SOAPMessageImpl message )
	{
		this.message = message;
	}


	private Document document()
	{
		// looked up again on each call rather than cached, so a reload through setContent is seen
		// by every later DOM call.
		return message.message.getDocument();
	}


	public SOAPEnvelope getEnvelope()
	{
		// each call builds a new SOAPEnvelopeImpl over the message's envelope, so two calls give
		// two different wrapper objects.
		return new SOAPEnvelopeImpl( message, message.message.getEnvelope() );
	}


	/**
	 * returns the live document, so changes made through the source change the message
	 */
	public Source getContent()
	{
		return new DOMSource( document() );
	}


	/**
	 * reads the message again from the source
	 */
	public void setContent( Source source )
		throws SOAPException
	{
		try
		{
			// the source is serialized into memory first, because the message is reloaded from
			// bytes rather than from a DOM tree.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			TransformerFactory factory = TransformerFactory.newDefaultInstance();
			factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_DTD, "" );
			factory.setAttribute( XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "" );
			// newTransformer() with no stylesheet is the identity transform, so the source is
			// copied unchanged to the byte stream as XML text.
			factory.newTransformer().transform( source, new StreamResult( out ) );
			// the serialized bytes replace the message content, and the message's current
			// optimizations are passed back in unchanged.
			message.message.setBytes( out.toByteArray(), message.message.getOptimizations(), null );
		}
		catch (Exception exception)
		{
			// any failure, in the transform or in reloading the message, reaches the caller as a
			// SOAPException that wraps the cause.
			throw new SOAPException( exception );
		}
	}

	// ---------------------------- MIME headers ----------------------------

	public void removeMimeHeader( String header ) { mimeHeaders.removeHeader( header ); }
	/**
	 * removes every header that was set or added on this part.
	 */
	public void removeAllMimeHeaders() { mimeHeaders.removeAllHeaders(); }
	public String[] getMimeHeader( String name ) { return mimeHeaders.getHeader( name ); }
	public void setMimeHeader( String name, String value ) { mimeHeaders.setHeader( name, value ); }
	public void addMimeHeader( String name, String value ) { mimeHeaders.addHeader( name, value ); }
	public Iterator getAllMimeHeaders() { return mimeHeaders.getAllHeaders(); }
	public Iterator getMatchingMimeHeaders( String[] names ) { return mimeHeaders.getMatchingHeaders( names ); }
	public Iterator getNonMatchingMimeHeaders( String[] names ) { return mimeHeaders.getNonMatchingHeaders( names ); }

	// ---------------------------- SAAJ Node ----------------------------

	public String getValue() { return null; }
	/**
	 * a part is the root rather than an element, so it has no value and no parent: reads give
	 * null, setValue and setParentElement throw, and detaching or recycling does nothing.
	 */
	public void setValue( String value ) { throw new IllegalStateException( "a SOAP part has no value" ); }
	public void setParentElement( SOAPElement parent ) throws SOAPException { throw new SOAPException( "a SOAP part has no parent" ); }
	public SOAPElement getParentElement() { return null; }
	public void detachNode() { }
	public void recycleNode() { }

	// ---------------------------- DOM Document ----------------------------

	public DocumentType getDoctype() { return document().getDoctype(); }
	/**
	 * each Document method forwards to the message's current document, so results always describe
	 * the content loaded at the time of the call.
	 */
	public DOMImplementation getImplementation() { return document().getImplementation(); }
	public Element getDocumentElement() { return document().getDocumentElement(); }
	public Element createElement( String tagName ) throws DOMException { return document().createElement( tagName ); }
	public DocumentFragment createDocumentFragment() { return document().createDocumentFragment(); }
	public Text createTextNode( String data ) { return document().createTextNode( data ); }
	public Comment createComment( String data ) { return document().createComment( data ); }
	public CDATASection createCDATASection( String data ) throws DOMException { return document().createCDATASection( data ); }
	public ProcessingInstruction createProcessingInstruction( String target, String data ) throws DOMException { return document().createProcessingInstruction( target, data ); }
	public Attr createAttribute( String name ) throws DOMException { return document().createAttribute( name ); }
	public EntityReference createEntityReference( String name ) throws DOMException { return document().createEntityReference( name ); }
	public NodeList getElementsByTagName( String tagname ) { return document().getElementsByTagName( tagname ); }
	/**
	 * the node to import is unwrapped before the document sees it; the imported copy is returned
	 * as a plain DOM node, not as a wrapper.
	 */
	public Node importNode( Node importedNode, boolean deep ) throws DOMException { return document().importNode( NodeImpl.unwrap( importedNode ), deep ); }
	public Element createElementNS( String uri, String qualifiedName ) throws DOMException { return document().createElementNS( uri, qualifiedName ); }
	public Attr createAttributeNS( String uri, String qualifiedName ) throws DOMException { return document().createAttributeNS( uri, qualifiedName ); }
	public NodeList getElementsByTagNameNS( String uri, String localName ) { return document().getElementsByTagNameNS( uri, localName ); }
	public Element getElementById( String elementId ) { return document().getElementById( elementId ); }
	public String getInputEncoding() { return document().getInputEncoding(); }
	public String getXmlEncoding() { return document().getXmlEncoding(); }
	public boolean getXmlStandalone() { return document().getXmlStandalone(); }
	public void setXmlStandalone( boolean standalone ) throws DOMException { document().setXmlStandalone( standalone ); }
	public String getXmlVersion() { return document().getXmlVersion(); }
	public void setXmlVersion( String version ) throws DOMException { document().setXmlVersion( version ); }
	public boolean getStrictErrorChecking() { return document().getStrictErrorChecking(); }
	public void setStrictErrorChecking( boolean check ) { document().setStrictErrorChecking( check ); }
	public String getDocumentURI() { return document().getDocumentURI(); }
	public void setDocumentURI( String uri ) { document().setDocumentURI( uri ); }
	/**
	 * adopt and rename also unwrap their node argument first, so wrapped nodes from this package
	 * can be passed in.
	 */
	public Node adoptNode( Node source ) throws DOMException { return document().adoptNode( NodeImpl.unwrap( source ) ); }
	public DOMConfiguration getDomConfig() { return document().getDomConfig(); }
	public void normalizeDocument() { document().normalizeDocument(); }
	public Node renameNode( Node n, String uri, String qualifiedName ) throws DOMException { return document().renameNode( NodeImpl.unwrap( n ), uri, qualifiedName ); }

	// ---------------------------- DOM Node ----------------------------

	public String getNodeName() { return document().getNodeName(); }
	public String getNodeValue() throws DOMException { return document().getNodeValue(); }
	public void setNodeValue( String value ) throws DOMException { document().setNodeValue( value ); }
	public short getNodeType() { return document().getNodeType(); }
	/**
	 * as the root of the message the part reports no parent and no siblings.
	 */
	public Node getParentNode() { return null; }
	public NodeList getChildNodes() { return document().getChildNodes(); }
	public Node getFirstChild() { return document().getFirstChild(); }
	public Node getLastChild() { return document().getLastChild(); }
	public Node getPreviousSibling() { return null; }
	public Node getNextSibling() { return null; }
	/**
	 * a Document node has no attributes, owner document, namespace, prefix or local name in DOM,
	 * so these return null or false and setPrefix does nothing.
	 */
	public NamedNodeMap getAttributes() { return null; }
	public Document getOwnerDocument() { return null; }
	/**
	 * child changes go straight to the document after both node arguments are unwrapped, so the
	 * message tree changes at once.
	 */
	public Node insertBefore( Node newChild, Node refChild ) throws DOMException { return document().insertBefore( NodeImpl.unwrap( newChild ), NodeImpl.unwrap( refChild ) ); }
	public Node replaceChild( Node newChild, Node oldChild ) throws DOMException { return document().replaceChild( NodeImpl.unwrap( newChild ), NodeImpl.unwrap( oldChild ) ); }
	public Node removeChild( Node oldChild ) throws DOMException { return document().removeChild( NodeImpl.unwrap( oldChild ) ); }
	public Node appendChild( Node newChild ) throws DOMException { return document().appendChild( NodeImpl.unwrap( newChild ) ); }
	public boolean hasChildNodes() { return document().hasChildNodes(); }
	/**
	 * the clone is of the underlying document, so the copy is a plain Document and not a
	 * SOAPPartImpl.
	 */
	public Node cloneNode( boolean deep ) { return document().cloneNode( deep ); }
	public void normalize() { document().normalize(); }
	public boolean isSupported( String feature, String version ) { return document().isSupported( feature, version ); }
	public String getNamespaceURI() { return null; }
	public String getPrefix() { return null; }
	public void setPrefix( String prefix ) { }
	public String getLocalName() { return null; }
	public boolean hasAttributes() { return false; }
	public String getBaseURI() { return document().getBaseURI(); }
	public short compareDocumentPosition( Node other ) throws DOMException { return document().compareDocumentPosition( NodeImpl.unwrap( other ) ); }
	/**
	 * DOM gives a Document null text content, and setting it has no effect, which these two
	 * methods follow.
	 */
	public String getTextContent() { return null; }
	public void setTextContent( String textContent ) { }
	/**
	 * true both for this wrapper and for the wrapped document, so
	 * part.isSameNode(part.getDocumentElement().getOwnerDocument()) holds.
	 */
	public boolean isSameNode( Node other ) { return other == this || document().isSameNode( NodeImpl.unwrap( other ) ); }
	public String lookupPrefix( String namespaceURI ) { return document().lookupPrefix( namespaceURI ); }
	public boolean isDefaultNamespace( String namespaceURI ) { return document().isDefaultNamespace( namespaceURI ); }
	public String lookupNamespaceURI( String prefix ) { return document().lookupNamespaceURI( prefix ); }
	/**
	 * compares the argument, after unwrapping, against the raw document, not against this wrapper.
	 */
	public boolean isEqualNode( Node arg ) { return document().isEqualNode( NodeImpl.unwrap( arg ) ); }
	public Object getFeature( String feature, String version ) { return document().getFeature( feature, version ); }
	public Object setUserData( String key, Object data, UserDataHandler handler ) { return document().setUserData( key, data, handler ); }
	public Object getUserData( String key ) { return document().getUserData( key ); }
}
