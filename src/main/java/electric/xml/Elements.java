package electric.xml;

/**
 * enumerates elements.
 */
public class Elements extends Nodes
{
	public Elements( NodeList list )
	{
		super( list );
	}

	/**
	 * @return the first element, or null
	 */
	public Element first()
	{
		return (list.first == null ? null : (Element) list.first.getNode());
	}

	public Element next()
	{
		return (Element) nextNode();
	}
}
