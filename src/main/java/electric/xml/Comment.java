/*
 * A comment node: it writes its string between comment delimiters after the writer's indent.
 */
package electric.xml;

import java.io.IOException;

/**
 * a comment.
 */
public class Comment extends CharData implements org.w3c.dom.Comment
{
	public Comment( String string )
	{
		super( string );
	}

	public void write( NodeWriter writer ) throws IOException
	{
		// unlike CData, a comment starts on its own indented line.
		writer.writeIndent();
		writer.write( "<!--" );
		writer.write( string );
		writer.write( "-->" );
	}

	public String getNodeName()
	{
		return "#comment";
	}

	public short getNodeType()
	{
		return COMMENT_NODE;
	}
}
