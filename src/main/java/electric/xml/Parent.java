package electric.xml;

import org.w3c.dom.DOMException;

/**
 * a node with children, kept in a NodeList.
 */
public abstract class Parent extends Child
{
	protected NodeList children = new NodeList();

	protected Parent()
	{
	}

	/**
	 * append the child, taking it from where it was.
	 */
	public void addChild( Child child )
	{
		check( child );
		children.append( child );
		child.parent = this;
	}

	/**
	 * @return the child elements
	 */
	public Elements getElements()
	{
		return getElements( null, null );
	}

	/**
	 * @param namespace the namespace, or null for any
	 * @param name the local name, or null for any
	 * @return the child elements with that name
	 */
	public Elements getElements( String namespace, String name )
	{
		NodeList selected = new NodeList();
		for( Node node = children.first; node != null; node = node.next )
		{
			if( node instanceof Element && (name == null || ((Element) node).hasName( namespace, name )) )
			{
				selected.append( new Selection( node ) );
			}
		}

		return new Elements( selected );
	}

	/**
	 * @param index position among the child elements, from 1
	 * @return the element, or null
	 */
	public Element getElementAt( int index )
	{
		for( Node node = children.first; node != null; node = node.next )
		{
			if( node instanceof Element && --index == 0 )
			{
				return (Element) node;
			}
		}

		return null;
	}

	/**
	 * @param prefix a prefix, or "xmlns" for the default namespace
	 * @return the namespace the prefix stands for here, or null
	 */
	public String getNamespace( String prefix )
	{
		Parent parent = getParent();
		return (parent == null ? null : parent.getNamespace( prefix ));
	}

	/**
	 * add to nodes a selection of each descendant element with that name; "*" matches any.
	 * @param namespace the namespace, "*" for any, or null to match the qualified name
	 */
	void collect( String namespace, String name, NodeList nodes )
	{
		for( Node node = children.first; node != null; node = node.next )
		{
			if( node instanceof Element )
			{
				Element element = (Element) node;
				String elementNamespace = element.getNamespace();
				if( namespace == null ? name.equals( "*" ) || name.equals( element.getTagName() )
					: (name.equals( "*" ) || name.equals( element.getName() )) && (namespace.equals( "*" ) || namespace.equals( elementNamespace == null ? "" : elementNamespace )) )
				{
					nodes.append( new Selection( element ) );
				}

				element.collect( namespace, name, nodes );
			}
		}
	}

	/**
	 * @return the node, unless it is foreign, cannot be a child or is an ancestor of this
	 */
	Child check( org.w3c.dom.Node node )
	{
		if( !(node instanceof Node) )
		{
			throw error( DOMException.WRONG_DOCUMENT_ERR, "import " + node.getNodeName() + " first" );
		}

		if( !(node instanceof Child) || node instanceof Document || node instanceof Attribute )
		{
			throw error( DOMException.HIERARCHY_REQUEST_ERR, "cannot add " + node.getNodeName() + " to " + getNodeName() );
		}

		for( Child child = this; child != null; child = child.getParent() )
		{
			if( child == node )
			{
				throw error( DOMException.HIERARCHY_REQUEST_ERR, node.getNodeName() + " is an ancestor of " + getNodeName() );
			}
		}

		return (Child) node;
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public org.w3c.dom.NodeList getChildNodes()
	{
		return children;
	}

	public org.w3c.dom.Node getFirstChild()
	{
		return children.first;
	}

	public org.w3c.dom.Node getLastChild()
	{
		return children.last;
	}

	public boolean hasChildNodes()
	{
		return !children.isEmpty();
	}

	public org.w3c.dom.Node appendChild( org.w3c.dom.Node newChild )
	{
		addChild( check( newChild ) );
		return newChild;
	}

	public org.w3c.dom.Node insertBefore( org.w3c.dom.Node newChild, org.w3c.dom.Node refChild )
	{
		if( refChild == null )
		{
			return appendChild( newChild );
		}

		children.insertSiblingNode( own( refChild ), check( newChild ) );
		((Child) newChild).parent = this;
		return newChild;
	}

	public org.w3c.dom.Node replaceChild( org.w3c.dom.Node newChild, org.w3c.dom.Node oldChild )
	{
		if( newChild != oldChild )
		{
			children.replace( own( oldChild ), check( newChild ) );
			((Child) newChild).parent = this;
		}

		return oldChild;
	}

	public org.w3c.dom.Node removeChild( org.w3c.dom.Node oldChild )
	{
		own( oldChild ).remove();
		return oldChild;
	}

	public String getTextContent()
	{
		StringBuilder text = new StringBuilder();
		for( Node node = children.first; node != null; node = node.next )
		{
			if( node.getNodeType() != COMMENT_NODE && node.getNodeType() != PROCESSING_INSTRUCTION_NODE && node.getTextContent() != null )
			{
				text.append( node.getTextContent() );
			}
		}

		return text.toString();
	}

	public void setTextContent( String textContent )
	{
		while( children.first != null )
		{
			children.first.remove();
		}

		if( textContent != null && textContent.length() > 0 )
		{
			addChild( new Text( textContent ) );
		}
	}

	/**
	 * join neighbouring texts and drop empty ones, all the way down.
	 */
	public void normalize()
	{
		for( Node node = children.first; node != null; )
		{
			Node next = node.next;
			if( node.getNodeType() == TEXT_NODE )
			{
				Text text = (Text) node;
				while( next != null && next.getNodeType() == TEXT_NODE )
				{
					text.appendData( ((Text) next).getData() );
					next.remove();
					next = node.next;
				}

				if( text.getLength() == 0 )
				{
					text.remove();
				}
			}

			node.normalize();
			node = next;
		}
	}

	/**
	 * @return the node as one of ours that sits in this parent
	 */
	private Child own( org.w3c.dom.Node node )
	{
		if( !(node instanceof Child) || ((Child) node).getParent() != this )
		{
			throw error( DOMException.NOT_FOUND_ERR, node + " is no child of " + getNodeName() );
		}

		return (Child) node;
	}
}
