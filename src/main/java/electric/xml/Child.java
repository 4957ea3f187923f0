package electric.xml;

import java.io.IOException;
import java.io.StringWriter;

/**
 * a node that can sit in a parent; it knows its parent while it is in the parent's list.
 */
public abstract class Child extends Node
{
	Parent parent;
	Document ownerDocument;

	protected Child()
	{
	}

	public Child( Parent parent )
	{
		parent.addChild( this );
	}

	/**
	 * @return the parent, or null when detached
	 */
	public Parent getParent()
	{
		return (list == null ? null : parent);
	}

	/**
	 * @return the document above this node, or null
	 */
	public Document getDocument()
	{
		Child root = getRoot();
		return (root instanceof Document ? (Document) root : null);
	}

	/**
	 * @return the topmost ancestor, or this node when it has no parent
	 */
	public Child getRoot()
	{
		Child child = this;
		while( child.getParent() != null )
		{
			child = child.getParent();
		}

		return child;
	}

	public abstract void write( NodeWriter writer ) throws IOException;

	/**
	 * @param indent spaces per level, or -1 to write without line breaks
	 */
	public String toString( int indent )
	{
		StringWriter string = new StringWriter();
		try
		{
			write( new NodeWriter( string, indent ) );
		}
		catch( IOException exception )
		{
			throw new IllegalStateException( exception.toString() );
		}

		return string.toString();
	}

	public String toString()
	{
		return toString( -1 );
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public org.w3c.dom.Node getParentNode()
	{
		return getParent();
	}

	public org.w3c.dom.Node getNextSibling()
	{
		return (getParent() == null ? null : next);
	}

	public org.w3c.dom.Node getPreviousSibling()
	{
		return (getParent() == null ? null : prev);
	}

	public org.w3c.dom.Document getOwnerDocument()
	{
		Child root = getRoot();
		return (root instanceof Document ? (Document) root : root.ownerDocument);
	}
}
