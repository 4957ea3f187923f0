package electric.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * writes nodes as xml, with line breaks and indentation unless the indent is negative.
 */
public class NodeWriter
{
	private Writer writer;
	private int indent;
	private boolean started;
	int level;

	/**
	 * @param indent spaces per level, or -1 to write without line breaks
	 */
	public NodeWriter( Writer writer, int indent )
	{
		this.writer = writer;
		this.indent = indent;
	}

	/**
	 * start a new line indented to the current level.
	 */
	public void writeIndent() throws IOException
	{
		if( indent >= 0 )
		{
			if( started )
			{
				writer.write( '\n' );
			}

			for( int i = level * indent; i > 0; i-- )
			{
				writer.write( ' ' );
			}
		}
	}

	public void write( String string ) throws IOException
	{
		started = true;
		writer.write( string );
	}

	public void write( char ch ) throws IOException
	{
		started = true;
		writer.write( ch );
	}

	/**
	 * write the string with markup characters escaped, or as it is when raw.
	 * @param attribute true to escape quotes and line breaks as well
	 */
	public void writeEscaped( String string, boolean raw, boolean attribute ) throws IOException
	{
		if( raw )
		{
			write( string );
			return;
		}

		started = true;
		for( int i = 0; i < string.length(); i++ )
		{
			char ch = string.charAt( i );
			switch( ch )
			{
				case '<': writer.write( "&lt;" ); break;
				case '>': writer.write( "&gt;" ); break;
				case '&': writer.write( "&amp;" ); break;
				case '\r': writer.write( "&#13;" ); break;
				case '"': writer.write( attribute ? "&quot;" : "\"" ); break;
				case '\n': writer.write( attribute ? "&#10;" : "\n" ); break;
				case '\t': writer.write( attribute ? "&#9;" : "\t" ); break;
				default: writer.write( ch );
			}
		}
	}
}
