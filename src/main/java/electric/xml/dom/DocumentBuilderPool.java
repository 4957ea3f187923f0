package electric.xml.dom;

import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;

/**
 * a thread-safe pool of document builders, holding at most a given number.
 */
public class DocumentBuilderPool
{
	private final Stack builders = new Stack();
	private final int maxSize;

	public DocumentBuilderPool( int maxSize )
	{
		this.maxSize = maxSize;
	}

	/**
	 * returns a free builder, or null when the pool is empty.
	 */
	public synchronized DocumentBuilder getDocumentBuilder()
	{
		return builders.isEmpty() ? null : (DocumentBuilder) builders.pop();
	}

	/**
	 * returns a builder to the pool; it is dropped when the pool is full.
	 */
	public synchronized void putDocumentBuilder( DocumentBuilder builder )
	{
		if( builders.size() < maxSize )
			builders.push( builder );
	}

	public synchronized void clear()
	{
		builders.clear();
	}
}
