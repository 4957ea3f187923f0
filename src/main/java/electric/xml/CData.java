/*
 * A CDATA section: it keeps Text's string but writes it between CDATA delimiters, without escaping
 * or indentation.
 */
package electric.xml;

import java.io.IOException;

/**
 * a CDATA section; its text is written unescaped.
 */
public class CData extends Text implements org.w3c.dom.CDATASection
{
	public CData( String string )
	{
		super( string );
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.write( "<![CDATA[" );
		writer.write( string );
		writer.write( "]]>" );
	}

	public String getNodeName()
	{
		return "#cdata-section";
	}

	public short getNodeType()
	{
		return CDATA_SECTION_NODE;
	}
}
