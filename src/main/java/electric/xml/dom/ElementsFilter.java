package electric.xml.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementsFilter extends Elements
{

	/**
	 * Creates an enumeration of a nodelist
	 * @param list NodeList to iterate over
	 */
	public ElementsFilter( NodeList list )
	{
		super( list );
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

		// Looks ahead without moving current, so repeated calls give the same answer.
		for( int i = current; i < length; i++ )
			if( list.item(i) instanceof Element )
				return true;
		return false;
	}


    /**
     * returns the next element of this enumeration if this enumeration
     * object has at least one more element to provide.
     *
     * @return     the next element of this enumeration, or null if no more elements exist.
     */
	public Object nextElement()
	{
		if( list == null || current >= length )
			return null;

		Node n;
		// Skips non-element nodes and leaves current just past the element returned, or at length
		// when none remain.
		while( current < length )
		{
			n = list.item(current);
			current++;

			if( n instanceof Element )
				return n;
		}

		return null;
	}

   /**
 	* resets to the begining and gets the first element
 	*/
	public Node firstNode()
	{
		reset();
		Element e = (Element)nextElement();
		return e;
	}

   /**
 	* gets the next element
 	*/
	public Node nextNode()
	{
		if( list == null )
			return null;

		return (Node)nextElement();
	}

   /**
 	* returns the number of elements in this filter
 	*/
	public int size()
	{
		// Counts elements only, so this can be smaller than the length of the wrapped list.
		int size = 0;

		if( list == null )
			return 0;

		Node n;
		for( int i = 0; i < length; i++ )
		{
			n = list.item(i);
			if( n instanceof Element )
				size++;
		}

		return size;
	}

}
