package electric.xml.dom;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * an enumeration of the elements of a node list.
 */
public class Elements extends Nodes
{
	public Elements( NodeList list )
	{
		super( list );
	}

	/**
	 * returns the next element, or null at the end.
	 */
	public Element next()
	{
		return (Element) nextNode();
	}
}
