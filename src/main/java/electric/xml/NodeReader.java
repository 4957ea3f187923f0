/*
 * reads xml text or a byte stream into a Document. the xml declaration comes from the first 256
 * bytes, or from the whole string, and is read by this Lex reader before the jdk sax parser runs.
 * the nested Builder then gets content and lexical events and grows the tree from the document
 * down, keeping the open parent in current. malformed input becomes a ParseException with line and
 * column, and parser setup failures become an IllegalStateException.
 */
package electric.xml;

import electric.util.lex.Lex;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.Locator2;

/**
 * reads xml into a Document: the jdk's sax parser reports the nodes, and the xml declaration,
 * which sax does not report, is read here. external dtds and entities are not read.
 */
public class NodeReader extends Lex
{
	NodeReader( String text )
	{
		super( text );
	}

	public void skip( int count ) throws IOException
	{
		// a count of zero or less skips nothing, and running out of input before count chars
		// throws EOFException.
		while( count-- > 0 )
		{
			if( read() == -1 )
			{
				throw new EOFException();
			}
		}
	}

	/**
	 * @return the chars up to the next whitespace, which is skipped
	 */
	public String readToken() throws IOException
	{
		StringBuilder token = new StringBuilder();
		// the loop stops at the first whitespace or at the end, so input that starts with
		// whitespace gives an empty token; for "ab cd" it returns "ab".
		for( int ch = read(); ch != -1 && !Character.isWhitespace( (char) ch ); ch = read() )
		{
			token.append( (char) ch );
		}

		skipWhitespace();
		return token.toString();
	}

	static void read( Document document, String xml ) throws ParseException
	{
		try
		{
			read( document, new InputSource( new StringReader( xml ) ), xml );
		}
		catch( IOException exception )
		{
			// the string overload declares no IOException, so one is rethrown unchecked.
			throw new IllegalStateException( exception.toString() );
		}
	}

	static void read( Document document, InputStream stream ) throws IOException, ParseException
	{
		// look at the start for a declaration, in any of the usual encodings
		stream = new BufferedInputStream( stream );
		// the mark keeps the first 256 bytes buffered so that reset rewinds, and the parser still
		// sees the whole stream.
		stream.mark( 256 );
		StringBuilder start = new StringBuilder();
		for( byte b : stream.readNBytes( 256 ) )
		{
			// keeping only positive bytes drops zero bytes and bytes of 0x80 and up, so utf-16
			// "<?xml" (0x3C 0x00 ...) still reads as "<?xml".
			if( b > 0 )
			{
				start.append( (char) b );
			}
		}

		stream.reset();
		read( document, new InputSource( stream ), start.toString() );
	}

	private static void read( Document document, InputSource source, String start ) throws IOException, ParseException
	{
		// a leading byte-order mark char is dropped before the declaration test.
		if( start.startsWith( "\uFEFF" ) )
		{
			start = start.substring( 1 );
		}

		// whitespace must follow "<?xml", so "<?xml-stylesheet" is not taken as a declaration, and
		// the closing "?>" must lie within the start.
		if( start.startsWith( "<?xml" ) && start.length() > 5 && Character.isWhitespace( start.charAt( 5 ) ) && start.indexOf( "?>" ) > 0 )
		{
			document.declaration = new Instruction();
			document.declaration.read( new NodeReader( start ) );
		}

		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware( true );
			// with namespace-prefixes on, xmlns attributes are passed to startElement and kept on
			// the element.
			factory.setFeature( "http://xml.org/sax/features/namespace-prefixes", true );
			factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
			SAXParser parser = factory.newSAXParser();
			Builder builder = new Builder( document );
			// registering the builder as lexical handler brings comments, cdata bounds and dtd
			// events to it.
			parser.setProperty( "http://xml.org/sax/properties/lexical-handler", builder );
			parser.parse( source, builder );
		}
		catch( SAXParseException exception )
		{
			throw new ParseException( exception.getMessage(), exception.getLineNumber(), exception.getColumnNumber() );
		}
		catch( SAXException | ParserConfigurationException exception )
		{
			throw new IllegalStateException( exception.toString() );
		}
	}

	/**
	 * builds the tree from the parser's events.
	 */
	private static class Builder extends DefaultHandler2
	{
		private Document document;
		/**
		 * the parent new nodes go into; it starts at the document and follows element starts and
		 * ends.
		 */
		private Parent current;
		private Locator locator;
		private boolean inDTD;
		private CData cdata;

		Builder( Document document )
		{
			this.document = document;
			this.current = document;
		}

		public void setDocumentLocator( Locator locator )
		{
			this.locator = locator;
		}

		public void startElement( String uri, String localName, String qname, Attributes attributes )
		{
			// current is still the document only at the root element, so version and encoding are
			// taken once, when the locator offers them.
			if( current == document && locator instanceof Locator2 )
			{
				document.version = ((Locator2) locator).getXMLVersion();
				document.encoding = ((Locator2) locator).getEncoding();
			}

			Element element = new Element( qname );
			// an empty uri means no namespace and is stored as null.
			element.namespace = (uri.length() == 0 ? null : uri);
			for( int i = 0; i < attributes.getLength(); i++ )
			{
				Attribute attribute = new Attribute( attributes.getQName( i ), attributes.getValue( i ) );
				// the uri is used only when the attribute got no namespace of its own.
				if( attribute.namespace == null && attributes.getURI( i ).length() > 0 )
				{
					attribute.namespace = attributes.getURI( i );
				}

				element.attributes.append( attribute );
				attribute.parent = element;
			}

			current.addChild( element );
			current = element;
		}

		public void endElement( String uri, String localName, String qname )
		{
			current = current.getParent();
		}

		public void characters( char[] chars, int start, int length )
		{
			String string = new String( chars, start, length );
			Node last = current.children.last;
			// inside cdata, chars go to the open CData; otherwise pieces sax delivers separately
			// join one Text, so "a" then "b" gives one "ab".
			if( cdata != null )
			{
				cdata.appendData( string );
			}
			else if( last != null && last.getNodeType() == org.w3c.dom.Node.TEXT_NODE )
			{
				((Text) last).appendData( string );
			}
			else
			{
				current.addChild( new Text( string ) );
			}
		}

		public void ignorableWhitespace( char[] chars, int start, int length )
		{
			characters( chars, start, length );
		}

		public void startCDATA()
		{
			// the empty CData is added first and filled by characters until endCDATA.
			cdata = new CData( "" );
			current.addChild( cdata );
		}

		public void endCDATA()
		{
			cdata = null;
		}

		public void comment( char[] chars, int start, int length )
		{
			// comments inside the dtd are not put in the tree; the same holds for instructions
			// below.
			if( !inDTD )
			{
				current.addChild( new Comment( new String( chars, start, length ) ) );
			}
		}

		public void processingInstruction( String target, String data )
		{
			if( !inDTD )
			{
				current.addChild( new Instruction( target, data ) );
			}
		}

		public void startDTD( String name, String publicId, String systemId )
		{
			DocType docType = new DocType( name );
			docType.setIds( publicId, systemId );
			// the doctype goes into the document, and inDTD stays true until endDTD.
			document.addChild( docType );
			inDTD = true;
		}

		public void endDTD()
		{
			inDTD = false;
		}
	}
}
