/*
 * base of every node, keeping the links that place it in one NodeList among its siblings. the dom
 * methods answer as for a lone node without children and throw on child changes, so subclasses
 * override what they support. cloneNode goes through Document.copy, namespace lookups pass to the
 * parent node, and user data is kept in a table made on first use.
 */
package electric.xml;

import java.io.Serializable;
import java.util.Hashtable;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.UserDataHandler;

/**
 * base of every node; a node belongs to at most one NodeList, which links it to its siblings.
 * the dom methods answer as for a node without children, attributes or parent.
 */
public abstract class Node implements org.w3c.dom.Node, Serializable
{
	/**
	 * null while the node is in no list; remove relies on that.
	 */
	NodeList list;
	Node prev;
	Node next;
	/**
	 * transient, so user data is not serialised; the table is made at the first setUserData.
	 */
	private transient Hashtable userData;

	public Node()
	{
	}

	/**
	 * detach this node from its list.
	 */
	public void remove()
	{
		// does nothing for a node that is in no list.
		if( list != null )
		{
			list.remove( this );
		}
	}

	/**
	 * the node this one stands for; a Selection answers the node it wraps.
	 */
	public Node getNode()
	{
		return this;
	}

	public Node getNextSiblingNode()
	{
		return next;
	}

	/**
	 * returns the exception rather than throwing it, so callers write throw error(...).
	 */
	static DOMException error( short code, String message )
	{
		return new DOMException( code, message );
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeName()
	{
		return null;
	}

	public String getNodeValue()
	{
		return null;
	}

	public void setNodeValue( String value )
	{
	}

	public short getNodeType()
	{
		return 0;
	}

	public org.w3c.dom.Node getParentNode()
	{
		return null;
	}

	public org.w3c.dom.NodeList getChildNodes()
	{
		return new NodeList();
	}

	public org.w3c.dom.Node getFirstChild()
	{
		return null;
	}

	public org.w3c.dom.Node getLastChild()
	{
		return null;
	}

	public org.w3c.dom.Node getPreviousSibling()
	{
		return null;
	}

	public org.w3c.dom.Node getNextSibling()
	{
		return null;
	}

	public NamedNodeMap getAttributes()
	{
		return null;
	}

	public org.w3c.dom.Document getOwnerDocument()
	{
		return null;
	}

	public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
	{
		throw error( DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children" );
	}

	public org.w3c.dom.Node replaceChild( org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild )
	{
		throw error( DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children" );
	}

	public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild )
	{
		throw error( DOMException.NOT_FOUND_ERR, getNodeName() + " has no children" );
	}

	public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
	{
		throw error( DOMException.HIERARCHY_REQUEST_ERR, getNodeName() + " has no children" );
	}

	public boolean hasChildNodes()
	{
		return false;
	}

	/**
	 * a copy outside any parent; attributes are always copied, children only when deep.
	 */
	public org.w3c.dom.Node cloneNode( boolean deep )
	{
		org.w3c.dom.Document owner = getOwnerDocument();
		// the owner is kept only when it is this package's Document; otherwise the copy has none.
		return Document.copy( owner instanceof Document ? (Document) owner : null, this, deep );
	}

	public void normalize()
	{
	}

	public boolean isSupported( String feature, String version )
	{
		// a new Implementation for each query.
		return new Implementation().hasFeature( feature, version );
	}

	public String getNamespaceURI()
	{
		return null;
	}

	public String getPrefix()
	{
		return null;
	}

	public void setPrefix( String prefix )
	{
	}

	public String getLocalName()
	{
		return null;
	}

	public boolean hasAttributes()
	{
		return false;
	}

	public String getBaseURI()
	{
		return null;
	}

	public short compareDocumentPosition( org.w3c.dom.Node other )
	{
		throw error( DOMException.NOT_SUPPORTED_ERR, "compareDocumentPosition" );
	}

	public String getTextContent()
	{
		return getNodeValue();
	}

	public void setTextContent( String textContent )
	{
		setNodeValue( textContent );
	}

	public boolean isSameNode( org.w3c.dom.Node other )
	{
		return this == other;
	}

	public String lookupPrefix( String namespaceURI )
	{
		// passes the question to the parent; this class's getParentNode gives null, so here the
		// answer is null unless a subclass has a parent.
		org.w3c.dom.Node parent = getParentNode();
		return (parent == null ? null : parent.lookupPrefix( namespaceURI ));
	}

	public boolean isDefaultNamespace( String namespaceURI )
	{
		String namespace = lookupNamespaceURI( null );
		// with no default namespace found, only a null argument counts as the default.
		return (namespace == null ? namespaceURI == null : namespace.equals( namespaceURI ));
	}

	public String lookupNamespaceURI( String prefix )
	{
		org.w3c.dom.Node parent = getParentNode();
		return (parent == null ? null : parent.lookupNamespaceURI( prefix ));
	}

	/**
	 * nodes of the same type are equal when they serialise alike.
	 */
	public boolean isEqualNode( org.w3c.dom.Node other )
	{
		// besides identity, equality rests on a matching node type and equal toString output.
		return this == other || (other != null && other.getNodeType() == getNodeType() && other.toString().equals( toString() ));
	}

	public Object getFeature( String feature, String version )
	{
		return (isSupported( feature, version ) ? this : null);
	}

	public Object setUserData( String key, Object data, UserDataHandler handler )
	{
		if( userData == null )
		{
			userData = new Hashtable();
		}

		// null data removes the key and returns its old value; the handler is never kept or
		// called.
		return (data == null ? userData.remove( key ) : userData.put( key, data ));
	}

	public Object getUserData( String key )
	{
		return (userData == null ? null : userData.get( key ));
	}
}
