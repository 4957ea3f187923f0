package electric.xml;

import java.io.IOException;

/**
 * a run of text.
 */
public class Text extends CharData implements org.w3c.dom.Text
{
	boolean raw;

	public Text( String string )
	{
		super( string );
	}

	/**
	 * raw text is written as it is, without escaping.
	 */
	public void setRaw( boolean raw )
	{
		this.raw = raw;
	}

	public String getString()
	{
		return string;
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeEscaped( string, raw, false );
	}

	// DOM Text Methods /////////////////////////////////////////////////////////////

	/**
	 * keep the text up to the offset and put the rest into a new text after this one.
	 */
	public org.w3c.dom.Text splitText( int offset )
	{
		check( offset );
		Text rest = (Text) cloneNode( false );
		rest.string = string.substring( offset );
		string = string.substring( 0, offset );
		if( getParent() != null )
		{
			getParent().insertBefore( rest, getNextSibling() );
		}

		return rest;
	}

	public boolean isElementContentWhitespace()
	{
		return false;
	}

	public String getWholeText()
	{
		Node first = this;
		while( first.prev instanceof Text )
		{
			first = first.prev;
		}

		StringBuilder text = new StringBuilder();
		for( Node node = first; node instanceof Text; node = node.next )
		{
			text.append( ((Text) node).string );
		}

		return text.toString();
	}

	/**
	 * replace this text and its neighbouring texts with the content.
	 */
	public org.w3c.dom.Text replaceWholeText( String content )
	{
		while( prev instanceof Text )
		{
			prev.remove();
		}

		while( next instanceof Text )
		{
			next.remove();
		}

		string = content;
		return this;
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeName()
	{
		return "#text";
	}

	public short getNodeType()
	{
		return TEXT_NODE;
	}
}
