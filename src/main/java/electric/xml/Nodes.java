package electric.xml;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * enumerates the nodes of a list; the node handed out may be taken from the list meanwhile.
 */
public class Nodes implements Enumeration
{
	protected NodeList list;
	protected Node current;

	public Nodes( NodeList list )
	{
		this.list = list;
		reset();
	}

	public void reset()
	{
		current = list.first;
	}

	public boolean hasMoreElements()
	{
		return current != null;
	}

	public Object nextElement()
	{
		return nextNode();
	}

	public Node nextNode()
	{
		if( current == null )
		{
			throw new NoSuchElementException();
		}

		Node node = current;
		current = current.next;
		return node.getNode();
	}
}
