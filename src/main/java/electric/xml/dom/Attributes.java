package electric.xml.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;

/**
 * an enumeration of the attributes of an element.
 */
public class Attributes
{
	private NamedNodeMap map;
	private int current = 0;

	public Attributes( NamedNodeMap map )
	{
		this.map = map;
	}

	public boolean hasMoreElements()
	{
		return map != null && current < map.getLength();
	}

	/**
	 * returns the next attribute, or null at the end.
	 */
	public Attr next()
	{
		return hasMoreElements() ? (Attr) map.item( current++ ) : null;
	}
}
