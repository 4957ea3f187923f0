/*
 * holds a whole xml document, parsed by NodeReader when built from text, a stream or a file, with
 * its doctype, comments, instructions and root element kept in the inherited child list. the
 * create methods only stamp this document as owner, and the node still has to be added somewhere.
 * copy turns any dom node into this package's nodes, and importNode and Node.cloneNode go through
 * it. writing puts out the kept xml declaration first and then each child in order.
 * potentialPrefixes records prefixes that Element.getPrefix may choose when it has to declare a
 * namespace.
 */
package electric.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;

/**
 * an xml document: its doctype, comments, instructions and root element. the xml declaration
 * of a parsed document is kept beside the children and written before them.
 */
public class Document extends Parent implements org.w3c.dom.Document, IDOMConstants
{
	/**
	 * only a default; copy replaces it with the source document's xml version.
	 */
	String version = "1.0";
	String encoding;
	boolean standalone;
	/**
	 * kept apart from the children, so getDoctype, getDocumentElement and the child walk in write
	 * never meet it; write puts it out first when it is set.
	 */
	Instruction declaration;
	private String uri;
	/**
	 * maps prefix to namespace for getPotentialPrefix and getNamespace; a prefix added again
	 * replaces its earlier namespace.
	 */
	private Hashtable potentialPrefixes = new Hashtable();

	public Document()
	{
	}

	/**
	 * parse the xml text.
	 */
	public Document( String xml ) throws ParseException
	{
		// the parse fills this document, so the fields and children are only set once read
		// returns.
		NodeReader.read( this, xml );
	}

	/**
	 * parse the xml stream; the stream is not closed.
	 */
	public Document( InputStream stream ) throws IOException, ParseException
	{
		NodeReader.read( this, stream );
	}

	/**
	 * parse the xml file.
	 */
	public Document( File file ) throws IOException, ParseException
	{
		// try-with-resources closes the file stream here even when parsing fails, unlike the
		// stream constructor, which leaves closing to the caller.
		try( InputStream stream = new FileInputStream( file ) )
		{
			NodeReader.read( this, stream );
		}
	}

	/**
	 * make the element the root, in place of the current one.
	 */
	public void setRoot( Element root )
	{
		Element old = (Element) getDocumentElement();
		if( old == null )
		{
			// with no root yet the element goes through addChild and ends up after any existing
			// children.
			addChild( root );
		}
		else
		{
			// replaceChild keeps the new root at the old one's position among comments and
			// instructions.
			replaceChild( root, old );
		}
	}

	/**
	 * a doctype goes before the root element, other nodes at the end.
	 */
	public void addChild( Child child )
	{
		org.w3c.dom.Node root = getDocumentElement();
		// a doctype added after the root exists is placed just before it, so [comment, root]
		// becomes [comment, doctype, root]; without a root it is simply appended and a later root
		// lands after it.
		if( child instanceof DocType && root != null )
		{
			insertBefore( child, root );
		}
		else
		{
			super.addChild( child );
		}
	}

	public String getVersion()
	{
		return version;
	}

	/**
	 * tell the document that the prefix will stand for the namespace.
	 */
	public void addPotentialNamespacePrefix( String prefix, String namespace )
	{
		potentialPrefixes.put( prefix, namespace );
	}

	String getPotentialPrefix( String namespace )
	{
		// a linear scan that returns the first key whose value equals the namespace; Hashtable key
		// order is unspecified, so when two prefixes share a namespace either may come back.
		// namespace must be non-null, since equals is called on it.
		for( Enumeration prefixes = potentialPrefixes.keys(); prefixes.hasMoreElements(); )
		{
			String prefix = (String) prefixes.nextElement();
			if( namespace.equals( potentialPrefixes.get( prefix ) ) )
			{
				return prefix;
			}
		}

		return null;
	}

	public String getNamespace( String prefix )
	{
		// "xml" always maps to the fixed xml namespace, whatever the table says; any other prefix
		// answers only from the potential prefixes, or null.
		return ("xml".equals( prefix ) ? XML_NAMESPACE : (String) potentialPrefixes.get( prefix ));
	}

	public Document getDocument()
	{
		return this;
	}

	/**
	 * write the document in its encoding, utf-8 when it has none.
	 */
	public void write( OutputStream stream ) throws IOException
	{
		// the writer is flushed but not closed, so the caller's stream stays open and usable.
		Writer writer = new OutputStreamWriter( stream, encoding == null ? "UTF-8" : encoding );
		write( new NodeWriter( writer, -1 ) );
		writer.flush();
	}

	public void write( NodeWriter writer ) throws IOException
	{
		if( declaration != null )
		{
			declaration.write( writer );
		}

		// each child is written in list order, after the declaration.
		for( Node node = children.first; node != null; node = node.next )
		{
			((Child) node).write( writer );
		}
	}

	/**
	 * @return a copy of the node made of this implementation's nodes
	 */
	static Child copy( Document owner, org.w3c.dom.Node node, boolean deep )
	{
		Child copy;
		// each supported dom type is rebuilt with its name and value; any other type, such as an
		// entity reference or a fragment, throws NOT_SUPPORTED_ERR.
		switch( node.getNodeType() )
		{
			case ELEMENT_NODE:
				Element element = new Element( node.getNodeName() );
				element.namespace = node.getNamespaceURI();
				NamedNodeMap attributes = node.getAttributes();
				// an element's attributes are copied whatever deep is; only child nodes depend on
				// it.
				for( int i = 0; i < attributes.getLength(); i++ )
				{
					element.setAttributeNodeNS( (Attribute) copy( owner, attributes.item( i ), deep ) );
				}

				copy = element;
				break;
			case ATTRIBUTE_NODE:
				Attribute attribute = new Attribute( node.getNodeName(), node.getNodeValue() );
				attribute.namespace = node.getNamespaceURI();
				copy = attribute;
				break;
			case TEXT_NODE: copy = new Text( node.getNodeValue() ); break;
			case CDATA_SECTION_NODE: copy = new CData( node.getNodeValue() ); break;
			case COMMENT_NODE: copy = new Comment( node.getNodeValue() ); break;
			case PROCESSING_INSTRUCTION_NODE: copy = new Instruction( node.getNodeName(), node.getNodeValue() ); break;
			case DOCUMENT_TYPE_NODE:
				org.w3c.dom.DocumentType docType = (org.w3c.dom.DocumentType) node;
				DocType type = new DocType( docType.getName() );
				type.setIds( docType.getPublicId(), docType.getSystemId() );
				copy = type;
				break;
			case DOCUMENT_NODE:
				Document document = new Document();
				// only the version and encoding are taken from a source document; standalone keeps
				// its default of false.
				document.version = ((org.w3c.dom.Document) node).getXmlVersion();
				document.encoding = ((org.w3c.dom.Document) node).getXmlEncoding();
				copy = document;
				break;
			default:
				throw error( DOMException.NOT_SUPPORTED_ERR, "cannot copy " + node.getNodeName() );
		}

		// every copy, a copied document included, is stamped with the given owner, which may be
		// null.
		copy.ownerDocument = owner;
		if( deep && copy instanceof Parent )
		{
			// children are added through addChild, so a copied document's doctype is still kept
			// before its root.
			for( org.w3c.dom.Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
			{
				((Parent) copy).addChild( copy( owner, child, true ) );
			}
		}

		return copy;
	}

	// DOM Document Methods /////////////////////////////////////////////////////////

	public org.w3c.dom.DocumentType getDoctype()
	{
		// the first DocType among the children, or null; the declaration is not a child, so it is
		// never returned.
		for( Node node = children.first; node != null; node = node.next )
		{
			if( node instanceof DocType )
			{
				return (DocType) node;
			}
		}

		return null;
	}

	public DOMImplementation getImplementation()
	{
		// a new Implementation object on every call.
		return new Implementation();
	}

	public org.w3c.dom.Element getDocumentElement()
	{
		return getElementAt( 1 );
	}

	public org.w3c.dom.Element createElement( String name )
	{
		// owned only stamps the owner; the element has no parent until it is added.
		return (Element) owned( new Element( name ) );
	}

	public DocumentFragment createDocumentFragment()
	{
		throw error( DOMException.NOT_SUPPORTED_ERR, "no document fragments" );
	}

	public org.w3c.dom.Text createTextNode( String data )
	{
		return (Text) owned( new Text( data ) );
	}

	public org.w3c.dom.Comment createComment( String data )
	{
		return (Comment) owned( new Comment( data ) );
	}

	public org.w3c.dom.CDATASection createCDATASection( String data )
	{
		return (CData) owned( new CData( data ) );
	}

	public org.w3c.dom.ProcessingInstruction createProcessingInstruction( String target, String data )
	{
		return (Instruction) owned( new Instruction( target, data ) );
	}

	public org.w3c.dom.Attr createAttribute( String name )
	{
		// the new attribute's value starts as the empty string.
		return (Attribute) owned( new Attribute( name, "" ) );
	}

	public EntityReference createEntityReference( String name )
	{
		throw error( DOMException.NOT_SUPPORTED_ERR, "no entity references" );
	}

	public org.w3c.dom.NodeList getElementsByTagName( String name )
	{
		NodeList nodes = new NodeList();
		// passes null for the namespace, while getElementsByTagNameNS passes "" when given null,
		// so collect gets the two cases as different arguments.
		collect( null, name, nodes );
		return nodes;
	}

	public org.w3c.dom.Node importNode( org.w3c.dom.Node node, boolean deep )
	{
		// always a fresh copy, even for this package's nodes; the source node is left where it is.
		return copy( this, node, deep );
	}

	public org.w3c.dom.Element createElementNS( String namespace, String qname )
	{
		Element element = (Element) createElement( qname );
		// an explicit namespace, so getNamespace no longer resolves the element's prefix against
		// declarations in scope.
		element.namespace = namespace;
		return element;
	}

	public org.w3c.dom.Attr createAttributeNS( String namespace, String qname )
	{
		Attribute attribute = (Attribute) createAttribute( qname );
		attribute.namespace = namespace;
		return attribute;
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS( String namespace, String name )
	{
		NodeList nodes = new NodeList();
		collect( namespace == null ? "" : namespace, name, nodes );
		return nodes;
	}

	public org.w3c.dom.Element getElementById( String id )
	{
		return null;
	}

	public String getInputEncoding()
	{
		return encoding;
	}

	public String getXmlEncoding()
	{
		return encoding;
	}

	public boolean getXmlStandalone()
	{
		return standalone;
	}

	public void setXmlStandalone( boolean standalone )
	{
		this.standalone = standalone;
	}

	public String getXmlVersion()
	{
		return version;
	}

	public void setXmlVersion( String version )
	{
		this.version = version;
	}

	public boolean getStrictErrorChecking()
	{
		// strict checking is always reported on, and the setter below does nothing.
		return true;
	}

	public void setStrictErrorChecking( boolean check )
	{
	}

	public String getDocumentURI()
	{
		return uri;
	}

	public void setDocumentURI( String uri )
	{
		this.uri = uri;
	}

	/**
	 * @return the node, taken from its parent, or null when it is foreign
	 */
	public org.w3c.dom.Node adoptNode( org.w3c.dom.Node node )
	{
		// foreign dom nodes and documents are not adopted and give null; anything else is first
		// detached from its list and then stamped with this owner.
		if( !(node instanceof Child) || node instanceof Document )
		{
			return null;
		}

		((Child) node).remove();
		return owned( (Child) node );
	}

	public DOMConfiguration getDomConfig()
	{
		return null;
	}

	public void normalizeDocument()
	{
		normalize();
	}

	public org.w3c.dom.Node renameNode( org.w3c.dom.Node node, String namespace, String qname )
	{
		// the qname is split into prefix and local name, and the fields change in place, so the
		// node keeps its position in its parent and is itself returned.
		String parts[] = Element.getParts( qname );
		if( node instanceof Element )
		{
			Element element = (Element) node;
			element.namespace = namespace;
			element.prefix = parts[ 0 ];
			element.name = parts[ 1 ];
		}
		else if( node instanceof Attribute )
		{
			Attribute attribute = (Attribute) node;
			attribute.namespace = namespace;
			attribute.prefix = parts[ 0 ];
			attribute.name = parts[ 1 ];
		}
		else
		{
			throw error( DOMException.NOT_SUPPORTED_ERR, "cannot rename " + node.getNodeName() );
		}

		return node;
	}

	private Child owned( Child child )
	{
		// stamps the owner and returns the same node, so the create methods can cast the result
		// back.
		child.ownerDocument = this;
		return child;
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeName()
	{
		return "#document";
	}

	public short getNodeType()
	{
		return DOCUMENT_NODE;
	}

	public org.w3c.dom.Document getOwnerDocument()
	{
		return null;
	}

	public String getTextContent()
	{
		return null;
	}

	public void setTextContent( String textContent )
	{
	}

	public String lookupNamespaceURI( String prefix )
	{
		// namespace lookups go through the root element, and answer null while there is none.
		org.w3c.dom.Element root = getDocumentElement();
		return (root == null ? null : root.lookupNamespaceURI( prefix ));
	}

	public String lookupPrefix( String namespace )
	{
		org.w3c.dom.Element root = getDocumentElement();
		return (root == null ? null : root.lookupPrefix( namespace ));
	}
}
