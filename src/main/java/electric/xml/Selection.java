package electric.xml;

/**
 * stands in a list for a node that stays where it is.
 */
public class Selection extends Node
{
	private Node node;

	public Selection( Node node )
	{
		this.node = node;
	}

	public Node getNode()
	{
		return node;
	}
}
