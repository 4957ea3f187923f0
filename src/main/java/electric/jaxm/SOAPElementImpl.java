/*
 * gives an element of the message document the SAAJ element operations: adding and finding
 * children, attributes, namespace declarations and names, along with the DOM Element methods,
 * which pass to the wrapped element. new children are created in, or imported into, the same
 * document and returned through message.wrap, so a child in the envelope namespace named Body
 * comes back as a body wrapper. namespace lookups go through DomUtils with "xmlns" standing for
 * the default namespace, and a null or empty uri means no namespace throughout. the envelope
 * namespace comes from message.message, so the SOAP version of the owning message decides the
 * namespace of encodingStyle and the actor tag.
 */
package electric.jaxm;

import electric.soap.ISOAPConstants;
import electric.xml.IDOMConstants;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Nodes;
import electric.xml.dom.VectorNodeList;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * SAAJ view of an element of the message document.
 */
class SOAPElementImpl
	extends NodeImpl
	implements SOAPElement
{
	/**
	 * message and node stay null until they are set.
	 */
	SOAPElementImpl()
	{
	}


	public SOAPElementImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}


	Element getElement()
	{
		// the cast holds only while node is an element; the Element constructor and renameNode in
		// setElementQName keep it one.
		return (Element) node;
	}


	/**
	 * the name of the header attribute that names the target: "role" in SOAP 1.2, else "actor"
	 */
	String getActorTag()
	{
		// any envelope namespace other than that of SOAP 1.2 gives "actor".
		return ISOAPConstants.SOAP12_ENVELOPE.equals( message.message.getEnvelopeNamespace() ) ? "role" : "actor";
	}


	/**
	 * returns the prefix of the namespace, declaring one if none is in scope
	 */
	String getPrefix( String namespace )
	{
		return DomUtils.getPrefix( getElement(), namespace );
	}

	// ---------------------------- children ----------------------------

	public SOAPElement addChildElement( Name name )
		throws SOAPException
	{
		// the Name's prefix and uri pass on to the three-argument form, so a null or empty uri
		// gives an element in the default namespace.
		return addChildElement( name.getLocalName(), name.getPrefix(), name.getURI() );
	}


	public SOAPElement addChildElement( QName qname )
		throws SOAPException
	{
		return addChildElement( qname.getLocalPart(), qname.getPrefix(), qname.getNamespaceURI() );
	}


	/**
	 * the new element takes the default namespace in scope
	 */
	public SOAPElement addChildElement( String localName )
		throws SOAPException
	{
		return (SOAPElement) message.wrap( DomUtils.addElement( getElement(), localName ) );
	}


	public SOAPElement addChildElement( String localName, String prefix )
		throws SOAPException
	{
		// the prefix must already be bound here: an unbound prefix throws before anything is
		// added, and a null prefix checks the default namespace.
		if (getNamespaceURI( prefix ) == null)
			throw new SOAPException( "no namespace for prefix " + prefix );

		return (SOAPElement) message.wrap( DomUtils.addElement( getElement(), prefix, localName ) );
	}


	/**
	 * declares the prefix on the new element unless it is bound to the uri in scope
	 */
	public SOAPElement addChildElement( String localName, String prefix, String uri )
		throws SOAPException
	{
		// with no uri the one-argument form is used and the prefix is ignored.
		if (uri == null || uri.length() == 0)
			return addChildElement( localName );

		// a null prefix counts as empty, giving an unprefixed element in the uri's namespace.
		if (prefix == null)
			prefix = "";

		Element element = getOwnerDocument().createElementNS( uri, prefix.length() == 0 ? localName : prefix + ":" + localName );
		// appended before the check so the lookup sees the declarations of its new ancestors; e.g.
		// with xmlns:s bound to the uri on the envelope, adding ("Body", "s", uri) declares
		// nothing new.
		getElement().appendChild( element );
		// for an empty prefix the default namespace is looked up under "xmlns".
		if (!uri.equals( DomUtils.getNamespace( element, prefix.length() == 0 ? "xmlns" : prefix ) ))
			DomUtils.setNamespace( element, prefix, uri );

		return (SOAPElement) message.wrap( element );
	}


	/**
	 * adds a copy of an element of another document, or the element itself
	 */
	public SOAPElement addChildElement( SOAPElement element )
		throws SOAPException
	{
		// a wrapper is unwrapped first; an element already in this document is moved, not copied,
		// from wherever it was.
		Node child = unwrap( element );
		if (child.getOwnerDocument() != getOwnerDocument())
			child = getOwnerDocument().importNode( child, true );

		// the wrapper returned is for the appended node, which for an element of another document
		// is the imported copy, not the argument.
		return (SOAPElement) message.wrap( getElement().appendChild( child ) );
	}


	public void removeContents()
	{
		DomUtils.removeChildren( node );
	}


	public SOAPElement addTextNode( String text )
		throws SOAPException
	{
		node.appendChild( getOwnerDocument().createTextNode( text ) );
		// returns this element, not the new text node, so calls can be chained.
		return this;
	}


	public Iterator getChildElements()
	{
		return new NodesIterator( message, DomUtils.getNodes( node ) );
	}


	public Iterator getChildElements( Name name )
	{
		return getChildElements( name.getURI(), name.getLocalName() );
	}


	public Iterator getChildElements( QName qname )
	{
		return getChildElements( qname.getNamespaceURI(), qname.getLocalPart() );
	}


	/**
	 * scans the direct children only, so grandchildren never match; local names are compared
	 * exactly and uris by equal, so null and "" both mean no namespace.
	 */
	private Iterator getChildElements( String uri, String localName )
	{
		VectorNodeList list = new VectorNodeList();
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (child instanceof Element && localName.equals( child.getLocalName() ) && equal( uri, child.getNamespaceURI() ))
				list.append( child );
		}

		return new NodesIterator( message, new Nodes( list ) );
	}

	// ---------------------------- attributes ----------------------------

	public SOAPElement addAttribute( Name name, String value )
		throws SOAPException
	{
		return addAttribute( name.getURI(), name.getPrefix(), name.getLocalName(), value );
	}


	public SOAPElement addAttribute( QName qname, String value )
		throws SOAPException
	{
		return addAttribute( qname.getNamespaceURI(), qname.getPrefix(), qname.getLocalPart(), value );
	}


	/**
	 * with no uri the attribute is unqualified and any prefix is dropped; with a uri and no
	 * prefix, getPrefix finds or declares one, and a given prefix bound to another uri is bound
	 * again on this element.
	 */
	private SOAPElement addAttribute( String uri, String prefix, String localName, String value )
		throws SOAPException
	{
		if (uri == null || uri.length() == 0)
		{
			getElement().setAttributeNS( null, localName, value );
			return this;
		}

		if (prefix == null || prefix.length() == 0)
			prefix = getPrefix( uri );
		else if (!uri.equals( DomUtils.getNamespace( node, prefix ) ))
			DomUtils.setNamespace( getElement(), prefix, uri );

		getElement().setAttributeNS( uri, prefix.length() == 0 ? localName : prefix + ":" + localName, value );
		return this;
	}


	public String getAttributeValue( Name name )
	{
		return getAttributeValue( name.getURI(), name.getLocalName() );
	}


	public String getAttributeValue( QName qname )
	{
		return getAttributeValue( qname.getNamespaceURI(), qname.getLocalPart() );
	}


	private String getAttributeValue( String uri, String localName )
	{
		// an empty uri becomes null, the DOM form of no namespace.
		return DomUtils.getAttributeValue( getElement(), uri == null || uri.length() == 0 ? null : uri, localName );
	}


	public Iterator getAllAttributes()
	{
		ArrayList names = new ArrayList();
		NamedNodeMap attributes = node.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item( i );
			// namespace declarations are left out, since they are attributes in the xmlns
			// namespace.
			if (!IDOMConstants.XMLNS_NAMESPACE.equals( attribute.getNamespaceURI() ))
				names.add( new NameImpl( localName( attribute ), attribute.getPrefix(), attribute.getNamespaceURI() ) );
		}

		return names.iterator();
	}


	public Iterator getAllAttributesAsQNames()
	{
		ArrayList qnames = new ArrayList();
		for (Iterator names = getAllAttributes(); names.hasNext();)
			qnames.add( toQName( (Name) names.next() ) );

		return qnames.iterator();
	}


	public boolean removeAttribute( Name name )
	{
		return removeAttribute( name.getURI(), name.getLocalName() );
	}


	public boolean removeAttribute( QName qname )
	{
		return removeAttribute( qname.getNamespaceURI(), qname.getLocalPart() );
	}


	private boolean removeAttribute( String uri, String localName )
	{
		// an empty uri becomes null, as in getAttributeValue; the result tells whether anything
		// was removed.
		Attr attribute = getElement().getAttributeNodeNS( uri == null || uri.length() == 0 ? null : uri, localName );
		if (attribute == null)
			return false;

		getElement().removeAttributeNode( attribute );
		return true;
	}


	public void setEncodingStyle( String encodingStyle )
		throws SOAPException
	{
		String namespace = message.message.getEnvelopeNamespace();
		// the attribute goes in the envelope namespace; if only the default namespace is bound to
		// it, the loop below declares the first free prefix among n0, n1, and so on, e.g. with n0
		// already bound it declares n1.
		String prefix = getPrefix( namespace );
		// an unprefixed attribute is in no namespace, so a default envelope namespace gets a prefix
		for (int i = 0; prefix.length() == 0; i++)
			if (getElement().lookupNamespaceURI( "n" + i ) == null)
				DomUtils.setNamespace( getElement(), prefix = "n" + i, namespace );

		getElement().setAttributeNS( namespace, prefix + ":encodingStyle", encodingStyle );
	}


	public String getEncodingStyle()
	{
		// reads only the attribute in the envelope namespace; an encodingStyle attribute in no
		// namespace is not found.
		return DomUtils.getAttributeValue( getElement(), message.message.getEnvelopeNamespace(), "encodingStyle" );
	}

	// ---------------------------- namespaces and names ----------------------------

	public SOAPElement addNamespaceDeclaration( String prefix, String uri )
		throws SOAPException
	{
		// a null prefix declares the default namespace.
		DomUtils.setNamespace( getElement(), prefix == null ? "" : prefix, uri );
		return this;
	}


	public boolean removeNamespaceDeclaration( String prefix )
	{
		// removes the xmlns or xmlns:prefix attribute of this element; it returns false when that
		// attribute is not here, even if an ancestor declares the prefix.
		return removeAttribute( IDOMConstants.XMLNS_NAMESPACE, prefix == null || prefix.length() == 0 ? "xmlns" : prefix );
	}


	/**
	 * the namespace that the prefix stands for here; "" or null names the default namespace
	 */
	public String getNamespaceURI( String prefix )
	{
		return DomUtils.getNamespace( node, prefix == null || prefix.length() == 0 ? "xmlns" : prefix );
	}


	public Iterator getNamespacePrefixes()
	{
		ArrayList prefixes = new ArrayList();
		// only the declarations on this element itself.
		addPrefixes( getElement(), prefixes );
		return prefixes.iterator();
	}


	public Iterator getVisibleNamespacePrefixes()
	{
		ArrayList prefixes = new ArrayList();
		// walks from this element up to the root element, nearest first, stopping at the document;
		// a prefix declared on several levels is listed once.
		for (Node parent = node; parent instanceof Element; parent = parent.getParentNode())
			addPrefixes( (Element) parent, prefixes );

		return prefixes.iterator();
	}


	private static void addPrefixes( Element element, ArrayList prefixes )
	{
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Node attribute = attributes.item( i );
			// the plain xmlns attribute declares the default namespace, listed as "".
			String prefix = "xmlns".equals( attribute.getNodeName() ) ? "" : attribute.getLocalName();
			if (IDOMConstants.XMLNS_NAMESPACE.equals( attribute.getNamespaceURI() ) && !prefixes.contains( prefix ))
				prefixes.add( prefix );
		}
	}


	public QName createQName( String localName, String prefix )
		throws SOAPException
	{
		String uri = getNamespaceURI( prefix );
		if (uri == null)
			throw new SOAPException( "no namespace for prefix " + prefix );

		// a null prefix becomes "", since QName refuses a null prefix.
		return new QName( uri, localName, prefix == null ? "" : prefix );
	}


	public Name getElementName()
	{
		return new NameImpl( localName( node ), node.getPrefix(), node.getNamespaceURI() );
	}


	public QName getElementQName()
	{
		return toQName( getElementName() );
	}


	public SOAPElement setElementQName( QName qname )
		throws SOAPException
	{
		String prefix = qname.getPrefix();
		try
		{
			// renameNode may return a new node instead of renaming in place, so node is replaced;
			// QName never gives a null prefix, and an empty one renames to the bare local part.
			node = getOwnerDocument().renameNode( node, qname.getNamespaceURI(), prefix.length() == 0 ? qname.getLocalPart() : prefix + ":" + qname.getLocalPart() );
		}
		catch (DOMException exception)
		{
			// a DOM failure, such as a bad name or a prefix without a namespace, is thrown again
			// as a SOAPException.
			throw new SOAPException( exception );
		}

		return this;
	}


	private static QName toQName( Name name )
	{
		// a null uri or prefix becomes "", as QName expects.
		return new QName( name.getURI() == null ? "" : name.getURI(), name.getLocalName(), name.getPrefix() == null ? "" : name.getPrefix() );
	}


	private static String localName( Node node )
	{
		// a node created without namespace support has no local name, so its node name is used.
		return node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
	}


	private static boolean equal( String uri1, String uri2 )
	{
		// null and "" both count as no namespace; e.g. equal(null, "") is true and equal("",
		// "urn:a") is false.
		return (uri1 == null || uri1.length() == 0) ? (uri2 == null || uri2.length() == 0) : uri1.equals( uri2 );
	}

	// ---------------------------- DOM Element ----------------------------

	public String getTagName() { return getElement().getTagName(); }
	public String getAttribute( String name ) { return getElement().getAttribute( name ); }
	public void setAttribute( String name, String value ) throws DOMException { getElement().setAttribute( name, value ); }
	public void removeAttribute( String name ) throws DOMException { getElement().removeAttribute( name ); }
	public Attr getAttributeNode( String name ) { return getElement().getAttributeNode( name ); }
	public Attr setAttributeNode( Attr newAttr ) throws DOMException { return getElement().setAttributeNode( newAttr ); }
	public Attr removeAttributeNode( Attr oldAttr ) throws DOMException { return getElement().removeAttributeNode( oldAttr ); }
	public NodeList getElementsByTagName( String name ) { return getElement().getElementsByTagName( name ); }
	public String getAttributeNS( String uri, String localName ) throws DOMException { return getElement().getAttributeNS( uri, localName ); }
	public void setAttributeNS( String uri, String qualifiedName, String value ) throws DOMException { getElement().setAttributeNS( uri, qualifiedName, value ); }
	public void removeAttributeNS( String uri, String localName ) throws DOMException { getElement().removeAttributeNS( uri, localName ); }
	public Attr getAttributeNodeNS( String uri, String localName ) throws DOMException { return getElement().getAttributeNodeNS( uri, localName ); }
	public Attr setAttributeNodeNS( Attr newAttr ) throws DOMException { return getElement().setAttributeNodeNS( newAttr ); }
	public NodeList getElementsByTagNameNS( String uri, String localName ) throws DOMException { return getElement().getElementsByTagNameNS( uri, localName ); }
	public boolean hasAttribute( String name ) { return getElement().hasAttribute( name ); }
	public boolean hasAttributeNS( String uri, String localName ) throws DOMException { return getElement().hasAttributeNS( uri, localName ); }
	public TypeInfo getSchemaTypeInfo() { return getElement().getSchemaTypeInfo(); }
	public void setIdAttribute( String name, boolean isId ) throws DOMException { getElement().setIdAttribute( name, isId ); }
	public void setIdAttributeNS( String uri, String localName, boolean isId ) throws DOMException { getElement().setIdAttributeNS( uri, localName, isId ); }
	public void setIdAttributeNode( Attr idAttr, boolean isId ) throws DOMException { getElement().setIdAttributeNode( idAttr, isId ); }
}
