/*
 * adapts a Nodes enumeration to an Iterator, wrapping each node through the message so callers get
 * the SAAJ subtype that fits its place.
 */
package electric.jaxm;

import electric.xml.dom.Nodes;

import java.util.Iterator;

/**
 * iterates over DOM nodes as SAAJ nodes.
 */
final class NodesIterator
	implements Iterator
{
	private final SOAPMessageImpl message;
	private final Nodes nodes;

	public NodesIterator( SOAPMessageImpl message, Nodes nodes )
	{
		this.message = message;
		this.nodes = nodes;
	}


	public boolean hasNext()
	{
		return nodes.hasMoreElements();
	}


	public Object next()
	{
		// an exhausted iterator throws, as Iterator requires.
		if (!nodes.hasMoreElements())
			throw new java.util.NoSuchElementException();

		return message.wrap( nodes.nextNode() );
	}
}
