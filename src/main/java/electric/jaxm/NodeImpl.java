/*
 * wraps one DOM node of a message document so it serves both as a SAAJ node and as a DOM node. the
 * SAAJ methods read and edit the wrapped node, and any node they hand back goes through
 * message.wrap, so the caller gets the SAAJ type that fits its place. the DOM methods pass
 * straight to the wrapped node, unwrapping node arguments first so the DOM is given its own nodes.
 * message and node are the state that subclasses share, and setParentElement and
 * SOAPElementImpl.setElementQName may replace node, so the node behind a wrapper can change after
 * the wrapper is made.
 */
package electric.jaxm;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * SAAJ view of a node of the message document. the DOM methods hand on to the wrapped node;
 * nodes they take may be wrappers, nodes they return are the plain DOM nodes.
 */
class NodeImpl
	implements javax.xml.soap.Node
{
	/**
	 * the message whose wrap turns nodes reached from this one into wrappers; getParentElement
	 * needs it set.
	 */
	SOAPMessageImpl message;
	/**
	 * the DOM node every method here acts on; setParentElement may replace it with an imported
	 * copy.
	 */
	Node node;

	/**
	 * leaves message and node null; they must be set before use, since the methods here
	 * dereference node.
	 */
	NodeImpl()
	{
	}


	public NodeImpl( SOAPMessageImpl message, Node node )
	{
		this.message = message;
		this.node = node;
	}


	/**
	 * returns the DOM node behind a node that may be a wrapper
	 */
	static Node unwrap( Node node )
	{
		// only a NodeImpl is unwrapped, so a plain DOM node and null pass through as they are; a
		// null refChild in insertBefore therefore still means append.
		return node instanceof NodeImpl ? ((NodeImpl) node).node : node;
	}

	// ---------------------------- SAAJ Node ----------------------------

	/**
	 * the text of this text node, or of the first child of this element when it is text
	 */
	public String getValue()
	{
		// for an element only the first child is looked at, so an element that is empty, or whose
		// text follows a child element, gives null.
		Node text = node instanceof Element ? node.getFirstChild() : node;
		// CharacterData covers text, CDATA and comment nodes, so a comment as first child also
		// yields its text.
		return text instanceof org.w3c.dom.CharacterData ? text.getNodeValue() : null;
	}


	/**
	 * sets the value of a non-element directly; for an element it overwrites the first child if
	 * that is Text, adds a text child if there is none, and otherwise throws.
	 */
	public void setValue( String value )
	{
		if (!(node instanceof Element))
		{
			node.setNodeValue( value );
			return;
		}

		Node first = node.getFirstChild();
		// a CDATA section is a Text subtype in DOM, so it is overwritten too.
		if (first instanceof org.w3c.dom.Text)
			first.setNodeValue( value );
		else if (first == null)
			node.appendChild( node.getOwnerDocument().createTextNode( value ) );
		else
			throw new IllegalStateException( "first child is not text" );
	}


	/**
	 * appends this node as the last child of the parent, which moves it away from any parent it
	 * already had.
	 */
	public void setParentElement( SOAPElement parent )
		throws SOAPException
	{
		if (parent == null)
			throw new SOAPException( "null parent" );

		Node parentNode = unwrap( parent );
		// a node of another document cannot be appended there, so a deep copy is imported and this
		// wrapper switches to the copy; the original stays where it was in its own document.
		if (parentNode.getOwnerDocument() != node.getOwnerDocument())
			node = parentNode.getOwnerDocument().importNode( node, true );

		parentNode.appendChild( node );
		// a parent that is not a NodeImpl keeps the old message, so later wraps still use that
		// message's envelope namespace.
		if (parent instanceof NodeImpl)
			message = ((NodeImpl) parent).message;
	}


	public SOAPElement getParentElement()
	{
		Node parent = node.getParentNode();
		// null for a detached node or one whose parent is the document; an element parent is
		// wrapped through the message, which may give an envelope, header, body or other subtype.
		return parent instanceof Element ? (SOAPElement) message.wrap( parent ) : null;
	}


	public void detachNode()
	{
		Node parent = node.getParentNode();
		// the wrapper stays usable afterwards and can be attached again with setParentElement.
		if (parent != null)
			parent.removeChild( node );
	}


	/**
	 * nothing to release: the wrapper holds only references.
	 */
	public void recycleNode()
	{
	}

	// ---------------------------- DOM Node ----------------------------

	public String getNodeName() { return node.getNodeName(); }
	public String getNodeValue() throws DOMException { return node.getNodeValue(); }
	public void setNodeValue( String value ) throws DOMException { node.setNodeValue( value ); }
	public short getNodeType() { return node.getNodeType(); }
	public Node getParentNode() { return node.getParentNode(); }
	public NodeList getChildNodes() { return node.getChildNodes(); }
	public Node getFirstChild() { return node.getFirstChild(); }
	public Node getLastChild() { return node.getLastChild(); }
	public Node getPreviousSibling() { return node.getPreviousSibling(); }
	public Node getNextSibling() { return node.getNextSibling(); }
	public NamedNodeMap getAttributes() { return node.getAttributes(); }
	public Document getOwnerDocument() { return node.getOwnerDocument(); }
	/**
	 * both arguments are unwrapped; a null refChild stays null, and the DOM then appends.
	 */
	public Node insertBefore( Node newChild, Node refChild ) throws DOMException { return node.insertBefore( unwrap( newChild ), unwrap( refChild ) ); }
	public Node replaceChild( Node newChild, Node oldChild ) throws DOMException { return node.replaceChild( unwrap( newChild ), unwrap( oldChild ) ); }
	public Node removeChild( Node oldChild ) throws DOMException { return node.removeChild( unwrap( oldChild ) ); }
	public Node appendChild( Node newChild ) throws DOMException { return node.appendChild( unwrap( newChild ) ); }
	public boolean hasChildNodes() { return node.hasChildNodes(); }
	/**
	 * the clone is a plain DOM node with no parent, not a wrapper.
	 */
	public Node cloneNode( boolean deep ) { return node.cloneNode( deep ); }
	public void normalize() { node.normalize(); }
	public boolean isSupported( String feature, String version ) { return node.isSupported( feature, version ); }
	public String getNamespaceURI() { return node.getNamespaceURI(); }
	public String getPrefix() { return node.getPrefix(); }
	public void setPrefix( String prefix ) throws DOMException { node.setPrefix( prefix ); }
	public String getLocalName() { return node.getLocalName(); }
	public boolean hasAttributes() { return node.hasAttributes(); }
	public String getBaseURI() { return node.getBaseURI(); }
	public short compareDocumentPosition( Node other ) throws DOMException { return node.compareDocumentPosition( unwrap( other ) ); }
	public String getTextContent() throws DOMException { return node.getTextContent(); }
	public void setTextContent( String textContent ) throws DOMException { node.setTextContent( textContent ); }
	public boolean isSameNode( Node other ) { return node.isSameNode( unwrap( other ) ); }
	public String lookupPrefix( String namespaceURI ) { return node.lookupPrefix( namespaceURI ); }
	public boolean isDefaultNamespace( String namespaceURI ) { return node.isDefaultNamespace( namespaceURI ); }
	public String lookupNamespaceURI( String prefix ) { return node.lookupNamespaceURI( prefix ); }
	public boolean isEqualNode( Node arg ) { return node.isEqualNode( unwrap( arg ) ); }
	public Object getFeature( String feature, String version ) { return node.getFeature( feature, version ); }
	public Object setUserData( String key, Object data, UserDataHandler handler ) { return node.setUserData( key, data, handler ); }
	public Object getUserData( String key ) { return node.getUserData( key ); }
}
