/*
 * Builds WML markup as a tree of WML elements through chained calls. newDocument creates a
 * Document holding the XML declaration, the WML doctype and a root "wml" element, and returns that
 * root. Element methods add a child and return the child, so later calls nest inside it. Attribute
 * methods and text return the element they were called on, so calls keep working on that element.
 * asString serializes the whole owning document.
 */
package electric.util.wml;

import electric.xml.DocType;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Instruction;

/**
 * builder class for creating WML xml documents.  to keep the API as 'wml-like' as possible
 * temp attributes such as id and align are treated as method calls that return their
 * parent element.
 *
 */
public class WML extends Element implements IWMLConstants
{
	/**
	 * The same static instruction and doctype instances are added to every document that
	 * newDocument creates.
	 */
	private static final Instruction VERSION = new Instruction( "xml", "version=\"1.0\"" );
	
	private static DocType DOCTYPE = new DocType( "wml" );
	
	static
	{
		// The static block runs once at class load, so the doctype ids are set before any
		// newDocument call.
		DOCTYPE.setIds( "-//WAPFORUM//DTD WML 1.1//EN", "http://www.wapforum.org/DTD/wml_1.1.xml" );
	}

	public WML()
	{
	}
	
	public WML( String name )
	{
		super( name );
	}

	/**
	 * @return a new xml document object that has an Instruction and DocType for WML
	 */
	public static WML newDocument()
	{
		Document document = new Document();
		document.addChild( VERSION );
		document.addChild( DOCTYPE );
		
		// The root element is returned rather than the Document, and asString later reaches the
		// Document through getDocument.
		WML wml = new WML( "wml" );
		document.addChild( wml );
		return wml;
	}

	public WML card( String id )
	{
		WML element = newWML( "card" );
		element.setAttribute( "id", id );
		return element;
	}

	//
	// attributes
	//----------------------------------------------------------------------------------------
	
	public WML id( String value )
	{
		return newAttribute( "id", value );
	}
	
	public WML title( String value )
	{
		return newAttribute( "title", value );
	}
	
	//
	// elements that allow nesting
	//
	
	public WML head()
	{
		return newWML( "head" );
	}

	public WML meta()
	{
		return newWML( "meta" );
	}

	public WML wml()
	{
		return newWML( "wml" );
	}
	
	public WML newline()
	{
		// Unlike newWML, this adds the br child but returns this, so
		// p.text("a").newline().text("b") keeps both texts in the same p.
		return newElement( "br" );
	}

	public WML paragraph()
	{
		return newWML( "p" );
	}

	public WML preformatted()
	{
		return newWML( "pre" );
	}
	
	public WML bold()
	{
		return newWML( "b" );
	}
	
	public WML big()
	{
		return newWML( "big" );
	}
	
	public WML emphasized()
	{
		return newWML( "em" );
	}
	
	public WML italic()
	{
		return newWML( "i" );
	}
	
	public WML small()
	{
		return newWML( "small" );
	}
	
	public WML strong()
	{
		return newWML( "strong" );
	}
	
	public WML underline()
	{
		return newWML( "u" );
	}
	
	public WML select( String name )
	{
		WML element = newWML( "select" );
		element.setAttribute( "name", name );
		return element;
	}

	public WML option( String value )
	{
		WML element = newWML( "option" );
		element.setAttribute( "value", value );
		return element;
	}
	
	public WML when( String type )
	{
		// do is a Java keyword, so the method creating a "do" element is named when.
		WML element = newWML( "do" );
		element.setAttribute( "type", type );
		return element;
	}
	
	public WML go( String url )
	{
		WML element = newWML( "go" );
		element.setAttribute( "href", url );
		return element;
	}

	//
	// attributes
	//
	
	public WML align( String type )
	{
		return newAttribute( "align", type );
	}
	
	//
	// other
	//
	
	public WML text( String text )
	{
		addText( text );
		return this;
	}

	public String asString()
	{
		// This serializes the entire owning document, so calling it on any nested element gives
		// the same output as calling it on the root.
		return getDocument().toString( -1 );
	}

	private WML newWML( String name )
	{
		// The new child is returned, so wml.card("c").paragraph().text("hi") nests as card, then
		// p, then the text.
		WML newWML = new WML( name );
		addChild( newWML );
		return newWML;
	}

	private WML newAttribute( String name, String value )
	{
		setAttribute( name, value );
		return this;
	}
	private WML newElement( String name )
	{
		addChild( new WML( name ));
		return this;
	}
}
