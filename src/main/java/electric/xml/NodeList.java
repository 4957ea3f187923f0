/*
 * Keeps nodes in a doubly linked list threaded through each node's prev, next and list fields,
 * with first and last marking the ends, and serves it both as a DOM NodeList and as a
 * NamedNodeMap. Each method that adds a node first calls that node's own remove(), then links it
 * in here and sets its list to this. Name lookups walk from first and cast each node to INamed or
 * IQNamed, so the map methods need nodes of those kinds. Counting and indexing also walk the
 * chain, so their cost grows with its length.
 */
package electric.xml;

import electric.util.named.INamed;
import electric.util.named.IQNamed;

import java.io.Serializable;

import org.w3c.dom.NamedNodeMap;

public final class NodeList implements Serializable, org.w3c.dom.NodeList, NamedNodeMap
{
	public Node first;
	public Node last;
	
	public boolean isEmpty()
	{
		return (first == null);
	}
	
	/**
	 * Compares getName only and returns the first match, so a later node with the same name is
	 * never reached.
	 */
	private Node getNode( String name )
	{
		Node node = first;
		while( node != null )
		{
			if( ((INamed)node).getName().equals(name) )
			{
				return node;
			}
			node = node.next;
		}
		
		return null;
	}

	private Node getNode( String namespace, String localName )
	{
		Node node = first;
		while( node != null )
		{
			// A null namespace matches any namespace, while localName must be non-null because
			// equals is called on it.
			if( localName.equals(((IQNamed)node).getName()) && (namespace == null || namespace.equals(((IQNamed)node).getNamespace()) ) )
			{
				return node;
			}
			node = node.next;
		}
		
		return null;
	}
	
	public void append( Node node )
	{
		node.remove();
		
		node.list = this;
		node.prev = last;
		node.next = null;
		
		if( first == null )
		{
			first = node;
		}
		else
		{
			last.next = node;
		}
		
		last = node;
	}

	public void insert( Node node )
	{
		node.remove();
		
		node.list = this;
		node.next = first;
		node.prev = null;
		
		if( last == null )
		{
			last = node;
		}
		else
		{
			first.prev = node;
		}
		
		first = node;
	}

	/**
	 * A node with no prev is taken to be first and one with no next to be last, so the node must
	 * belong to this list.
	 */
	public void remove( Node node )
	{
		if( node.prev == null )
		{
			first = node.next;
		}
		else
		{
			node.prev.next = node.next;
		}
		
		if( node.next == null )
		{
			last = node.prev;
		}
		else
		{
			node.next.prev = node.prev;
		}
		
		node.prev = null;
		node.next = null;
		node.list = null;
	}

	/**
	 * newNode takes over oldNode's neighbours and position; of oldNode, only its list field is
	 * cleared here.
	 */
	public void replace( Node oldNode, Node newNode )
	{
		newNode.remove();
		newNode.list = this;
		
		if( oldNode.prev == null )
		{
			first = newNode;
		}
		else
		{
			oldNode.prev.next = newNode;
		}
		
		if( oldNode.next == null )
		{
			last = newNode;
		}
		else
		{
			oldNode.next.prev = newNode;
		}
		
		newNode.prev = oldNode.prev;
		newNode.next = oldNode.next;
		oldNode.list = null;
	}

	/**
	 * Links node directly after target; when target was last, node becomes the new last.
	 */
	public void addSiblingNode( Node target, Node node )
	{
		node.remove();
		node.list = this;
		node.next = target.next;
		node.prev = target;
		
		if( target.next == null )
		{
			last = node;
		}
		else
		{
			target.next.prev = node;
		}
		
		target.next = node;
	}

	public void insertSiblingNode( Node target, Node node )
	{
		node.remove();
		node.list = this;
		node.prev = target.prev;
		node.next = target;
		
		if( target.prev == null )
		{
			first = node;
		}
		else
		{
			target.prev.next = node;
		}
		
		target.prev = node;
	}

	public int size()
	{
		int count = 0;
		
		Node node = first;
		while( node != null )
		{
			count++;
			node = node.next;
		}
		
		return count;
	}

	public void clear()
	{
		first = null;
		last = null;
	}

	// NodeList Methods ////////////////////////////////////////////////////////////

	public int getLength()
	{
		return size();
	}

	/**
	 * Steps index times from first; with three nodes, index 3 runs past the end and yields null,
	 * as does any negative index.
	 */
	public org.w3c.dom.Node item( int index )
	{
		if( index < 0 )
		{
			return null;
		}
		
		Node node = first;
		for( int i=0; i<index; i++ )
		{
			if( node == null )
			{
				return null;
			}
			node = node.next;
		}
		
		// index may point one past the last node
		if( node == null )
		{
			return null;
		}
		
		return node.getNode();
	}
	
	// NamedNodeMap Methods ///////////////////////////////////////////////////////
	
	public org.w3c.dom.Node getNamedItem( String name )
	{
		return getNode( name );
	}
	
	/**
	 * Replaces the first node with the same node name and returns it, or appends newNode and
	 * returns null when there is none.
	 */
	public org.w3c.dom.Node setNamedItem( org.w3c.dom.Node newNode )
	{
		Node oldNode = getNode( newNode.getNodeName() );
		if( oldNode == null )
		{
			append( (Node)newNode );
			return null;
		}
		
		replace( oldNode, (Node)newNode );
		return oldNode;
	}

    /**
     * Returns null when no node has that name.
     */
    public org.w3c.dom.Node removeNamedItem(String name) 
    {
		Node node = getNode( name );
		if( node != null )
		{
			node.remove();
		}
		
		return node;
    }

    public org.w3c.dom.Node getNamedItemNS(String namespaceURI, String localName) 
    {
		return getNode( namespaceURI, localName );
    }

    public org.w3c.dom.Node setNamedItemNS(org.w3c.dom.Node newNode) 
    {
		Node oldNode = getNode( newNode.getNamespaceURI(), newNode.getLocalName() );
		if( oldNode == null )
		{
			append( (Node)newNode );
			return null;
		}
		
		replace( oldNode, (Node)newNode );
		return oldNode;
    }

    public org.w3c.dom.Node removeNamedItemNS(String namespaceURI, String localName) 
    {
		Node node = getNode( namespaceURI, localName );
		if( node != null )
		{
			node.remove();
		}
		
		return node;
    }
}
