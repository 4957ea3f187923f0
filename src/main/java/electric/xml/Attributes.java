package electric.xml;

/**
 * enumerates attributes.
 */
public class Attributes extends Nodes
{
	public Attributes( NodeList list )
	{
		super( list );
	}

	/**
	 * @return the first attribute, or null
	 */
	public Attribute first()
	{
		return (list.first == null ? null : (Attribute) list.first.getNode());
	}
}
