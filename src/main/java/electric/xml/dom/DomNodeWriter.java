package electric.xml.dom;

import electric.util.encoding.XMLEncodings;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * writes a DOM tree as XML text. With an indent of zero or more, elements that hold only
 * elements are laid out one per line; a negative indent, or a tree that already carries its own
 * whitespace, is written without added line ends.
 */
public class DomNodeWriter
{
	private Writer writer;
	private int indent;
	private boolean expandEmptyElements;
	private int level = 0;
	private int inline = 0;
	private boolean atLineStart = true;

	/** 1 when no line ends are written, 0 when they are, -1 until checkEOL decides */
	protected int inhibitEOL = -1;
	/** whether writing a document starts with an XML declaration */
	protected boolean writeXMLDecl;
	/** the XML name of the writer's encoding, used when the document has none */
	protected String characterEncoding = "UTF-8";

	public DomNodeWriter( Writer writer )
	{
		this( writer, 2, false );
	}

	public DomNodeWriter( Writer writer, int indent, boolean expandEmptyElements )
	{
		this.writer = writer;
		this.indent = indent;
		this.expandEmptyElements = expandEmptyElements;
		if( writer instanceof OutputStreamWriter )
			characterEncoding = XMLEncodings.getXMLEncoding( ((OutputStreamWriter) writer).getEncoding() );
	}

	/**
	 * sets the writer the output goes to, for a writer made without one.
	 */
	public void setWriter( Writer writer )
	{
		this.writer = writer;
	}

	public boolean getExpandEmptyElements()
	{
		return expandEmptyElements;
	}

	/**
	 * writes a node of any kind with its subtree.
	 */
	public void write( Node node ) throws IOException
	{
		if( inhibitEOL == -1 ) checkEOL( node );

		switch( node.getNodeType() )
		{
			case Node.DOCUMENT_NODE:
				writeXMLDecl = DomUtils.getWriteXMLDecl( (Document) node );
				writeDocument( (Document) node );
				break;
			case Node.ELEMENT_NODE:
				writeElement( (Element) node );
				break;
			case Node.ATTRIBUTE_NODE:
				writeAttribute( (Attr) node );
				break;
			case Node.TEXT_NODE:
				writeEscaped( node.getNodeValue(), false );
				break;
			case Node.CDATA_SECTION_NODE:
				write( "<![CDATA[" );
				write( node.getNodeValue() );
				write( "]]>" );
				break;
			case Node.COMMENT_NODE:
				writeIndent();
				write( "<!--" );
				write( node.getNodeValue() );
				write( "-->" );
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				writeIndent();
				write( "<?" );
				write( node.getNodeName() );
				if( node.getNodeValue() != null && node.getNodeValue().length() > 0 )
				{
					write( ' ' );
					write( node.getNodeValue() );
				}
				write( "?>" );
				break;
			case Node.DOCUMENT_TYPE_NODE:
				writeDocType( (DocumentType) node );
				break;
			case Node.ENTITY_REFERENCE_NODE:
				write( '&' );
				write( node.getNodeName() );
				write( ';' );
				break;
		}
	}

	public void writeDocument( Document doc ) throws IOException
	{
		if( inhibitEOL == -1 ) checkEOL( doc );

		if( writeXMLDecl )
		{
			String encoding = DomUtils.getEncoding( doc );
			if( encoding == null ) encoding = characterEncoding;

			write( "<?xml version=\"" );
			write( DomUtils.getVersion( doc ) );
			write( "\" encoding=\"" );
			write( encoding );
			write( "\"?>" );
			writeEOL();
		}

		for( Node child = doc.getFirstChild(); child != null; child = child.getNextSibling() )
		{
			write( child );
			if( child.getNextSibling() != null )
				writeEOL();
		}

		flush();
	}

	public void writeElement( Element element ) throws IOException
	{
		if( inhibitEOL == -1 ) checkEOL( element );

		String name = element.getNodeName();
		writeIndent();
		write( '<' );
		write( name );

		NamedNodeMap attributes = element.getAttributes();
		for( int i = 0; i < attributes.getLength(); i++ )
		{
			write( ' ' );
			writeAttribute( (Attr) attributes.item( i ) );
		}

		if( !element.hasChildNodes() )
		{
			if( expandEmptyElements )
			{
				write( "></" );
				write( name );
				write( '>' );
			}
			else
				write( "/>" );
		}
		else
		{
			write( '>' );
			writeChildren( element );
			write( "</" );
			write( name );
			write( '>' );
		}
	}

	public void writeAttribute( Attr attribute ) throws IOException
	{
		write( attribute.getName() );
		write( "=\"" );
		writeWithSubstitution( attribute.getValue() );
		write( '"' );
	}

	/**
	 * writes the children of a node one level deeper; children mixed with text are written
	 * inline, otherwise the end tag that follows goes on a line of its own.
	 */
	protected void writeChildren( Node node ) throws IOException
	{
		boolean mixed = hasText( node );
		if( mixed ) inline++;
		level++;

		for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
			write( child );

		level--;
		if( mixed )
			inline--;
		else
			writeIndent();
	}

	private void writeDocType( DocumentType docType ) throws IOException
	{
		write( "<!DOCTYPE " );
		write( docType.getName() );
		if( docType.getPublicId() != null )
		{
			write( " PUBLIC \"" );
			write( docType.getPublicId() );
			write( '"' );
		}
		else if( docType.getSystemId() != null )
			write( " SYSTEM" );

		if( docType.getSystemId() != null )
		{
			write( " \"" );
			write( docType.getSystemId() );
			write( '"' );
		}

		if( docType.getInternalSubset() != null )
		{
			write( " [" );
			write( docType.getInternalSubset() );
			write( ']' );
		}
		write( '>' );
	}

	/**
	 * decides whether line ends are written: not with a negative indent, nor for a tree that
	 * holds whitespace text of its own.
	 */
	protected void checkEOL( Node node )
	{
		inhibitEOL = (indent < 0 || hasWhitespace( node )) ? 1 : 0;
	}

	private static boolean hasWhitespace( Node node )
	{
		for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
		{
			if( child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0 )
				return true;
			if( hasWhitespace( child ) )
				return true;
		}
		return false;
	}

	private static boolean hasText( Node node )
	{
		for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
		{
			if( child.getNodeType() == Node.CDATA_SECTION_NODE ||
				(child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() > 0) )
				return true;
		}
		return false;
	}

	/**
	 * starts a new line indented to the current level, unless line ends are off or the
	 * content is inline.
	 */
	protected void writeIndent() throws IOException
	{
		if( inhibitEOL == 1 || inline > 0 )
			return;

		if( !atLineStart )
			writeEOL();
		for( int i = level * indent; i > 0; i-- )
			write( ' ' );
	}

	protected void writeEOL() throws IOException
	{
		if( inhibitEOL == 1 )
			return;

		writer.write( '\n' );
		atLineStart = true;
	}

	/**
	 * writes a value with the characters that XML markup reserves escaped.
	 */
	protected void writeWithSubstitution( String value ) throws IOException
	{
		writeEscaped( value, true );
	}

	private void writeEscaped( String value, boolean attribute ) throws IOException
	{
		int start = 0;
		for( int i = 0; i < value.length(); i++ )
		{
			String entity;
			switch( value.charAt( i ) )
			{
				case '&': entity = "&amp;"; break;
				case '<': entity = "&lt;"; break;
				case '>': entity = "&gt;"; break;
				case '"': entity = attribute ? "&quot;" : null; break;
				case '\'': entity = attribute ? "&apos;" : null; break;
				default: entity = null;
			}

			if( entity != null )
			{
				write( value.substring( start, i ) );
				write( entity );
				start = i + 1;
			}
		}
		write( value.substring( start ) );
	}

	protected void write( String string ) throws IOException
	{
		if( string.length() == 0 )
			return;

		writer.write( string );
		atLineStart = false;
	}

	protected void write( char ch ) throws IOException
	{
		writer.write( ch );
		atLineStart = false;
	}

	public void flush() throws IOException
	{
		writer.flush();
	}
}
