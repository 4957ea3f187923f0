package electric.xml.dom;

import java.util.Enumeration;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
  * A simple abstraction over a node list.  Makes the most commonly used
  * operations on a node list less cumbersome by capturing some of the common
  * operations.  Also allows all the screening of nodes to be concentrated in
  * one place.
  *
  * Nodes implements - Enumeration
  */
public class Nodes implements Enumeration
{
  /** the node list that a Nodes is wrapping */
  protected NodeList list;

  /** length of node list */
  protected int length = 0;

  /** current position in the list */
  protected int current = 0;


	/**
	 * Creates a new nodes that is empty
	 */
	public Nodes()
	{
		list = null;
	}

   /**
    * initializes the set of nodes to be a wrapper of a node list
    */
	public Nodes( NodeList list )
	{
		this.list = list;
		// The length is read once here and on reset, so nodes added to a live list afterwards are
		// not seen until reset is called.
		reset();
	}

   /**
     * tests if this enumeration contains more elements.
     *
     * @return  <code>true</code> if and only if this enumeration object
     *           contains at least one more element to provide;
     *          <code>false</code> otherwise.
     */
	public boolean hasMoreElements()
	{
		if( list == null || current >= length )
			return false;
		return true;
	}

    /**
     * returns the next element of this enumeration if this enumeration
     * object has at least one more element to provide.
     *
     * @return     the next element of this enumeration, or null if there is no list.
     */
	public Object nextElement()
	{
		return nextNode();
	}

	/**
	 * reset list to return elements from begining
	 */
	public void reset()
	{
		current = 0;
		if( list != null )
			length = list.getLength();
		else
			length = 0;
	}

	/**
	 * return the node at the current position
	 */
	public Node currentNode()
	{
		// At the end of the list current equals length, and item then gives null as the DOM
		// contract requires.
		return list == null ? null : list.item(current);
	}

   /**
 	* resets to the begining and gets the node at that position
 	*/
	public Node firstNode()
	{
		reset();
		return currentNode();
	}

   /**
 	* gets the next element
 	*/
	public Node nextNode()
	{
		if( list == null )
			return null;

		Node node = currentNode();
		// current stops at length, so calls past the end keep returning null instead of running
		// on.
		if( current < length )
			current++;

		return node;
	}

   /**
     * returns the number of elements
     */
	public int size()
	{
		return length;
	}

	/**
	 * deletes the remaining nodes from the document
	 */
	public void remove()
	{
		// Nodes are removed from the end back to current, so removal from a live list does not
		// shift the nodes still to be removed.
		for( int i = length - 1; list != null && i >= current; i-- )
		{
			Node node = list.item(i);
			if( node != null )
				DomUtils.remove(node);
		}
		current = length;
	}

	public NodeList getNodeList() {
		return list;
	}
}
