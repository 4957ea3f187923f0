/*
 * reads values from a DOM element. readObject(Type) takes the holding element from getTarget and
 * returns null for xsi:nil="true". It then settles the type: first the xsi:type, then the declared
 * type, then String for an element without child elements. That type fills a Value, which is
 * returned. Readers for child elements come from newReader, so a subclass keeps its own kind all
 * the way down the tree.
 */
package electric.xml.io.literal;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * reads objects from literal XML.
 */
public class LiteralReader implements IReader
{
	protected Element element;
	protected Namespaces namespaces;

	public LiteralReader( Element element, Namespaces namespaces )
	{
		this.element = element;
		this.namespaces = namespaces;
	}

	/**
	 * returns a reader of the same kind for another element.
	 */
	protected IReader newReader( Element element )
	{
		return new LiteralReader( element, namespaces );
	}

	public Element getElement()
	{
		return element;
	}

	public IReader getReader( String name )
	{
		// only the first child with that name is used; null when there is none.
		Element child = DomUtils.getElement( element, name );
		return child == null ? null : newReader( child );
	}

	public IReader[] getReaders( String name )
	{
		Elements elements = DomUtils.getElements( element, name );
		// the array is sized from the element count, and one element is taken with next() for each
		// slot, in document order.
		IReader[] readers = new IReader[ elements.size() ];
		for( int i = 0; i < readers.length; i++ )
			readers[ i ] = newReader( elements.next() );
		return readers;
	}

	public Object getProperty( String name )
	{
		NamedNodeMap attributes = element.getAttributes();
		for( int i = 0; i < attributes.getLength(); i++ )
		{
			Attr attribute = (Attr) attributes.item( i );
			// attributes are matched by local name in any namespace except namespace declarations,
			// so xmlns:name is never taken as a property; the first match wins.
			if( name.equals( attribute.getLocalName() ) && !"http://www.w3.org/2000/xmlns/".equals( attribute.getNamespaceURI() ) )
				return attribute.getValue();
		}
		return null;
	}

	public Object readObject() throws IOException
	{
		return readObject( (Type) null );
	}

	public Object readObject( String name ) throws IOException
	{
		IReader reader = getReader( name );
		return reader == null ? null : reader.readObject();
	}

	public Object readObject( Type type ) throws IOException
	{
		Element target = getTarget();
		// the xsi namespace is derived from the namespaces' version, so nil and type attributes
		// are only recognised in that version.
		String xsi = namespaces.getVersion() + "-instance";
		if( "true".equals( DomUtils.getAttributeValue( target, xsi, "nil" ) ) )
			return null;

		// the type named in the document overrides the declared type, which lets a subtype be read
		// where its base type is declared.
		Type actual = getNamedType( target );
		if( actual == null )
			actual = type;
		if( actual == null )
		{
			// a leaf element with no known type is read as a string, but element content cannot be
			// read without a type.
			if( DomUtils.hasElements( target ) )
				throw new SchemaException( "the type of element " + target.getLocalName() + " is not known" );
			actual = namespaces.getTypeWithJavaClass( String.class );
		}

		Value value = new Value();
		// this reader is reused when the value is in its own element; an href target gets a new
		// reader of the same kind.
		actual.readObject( target == element ? this : newReader( target ), value );
		return value.getObject();
	}

	public Value readValue( Type type ) throws IOException
	{
		return new Value( readObject( type ) );
	}

	/**
	 * returns the element that holds the value.
	 */
	protected Element getTarget() throws IOException
	{
		return element;
	}

	/**
	 * returns the type an element names with xsi:type, or null.
	 */
	protected Type getNamedType( Element target ) throws SchemaException
	{
		String xsiType = DomUtils.getAttributeValue( target, namespaces.getVersion() + "-instance", "type" );
		return xsiType == null ? null : namespaces.getTypeWithQName( target, xsiType );
	}
}
