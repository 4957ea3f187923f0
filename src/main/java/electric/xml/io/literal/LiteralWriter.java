/*
 * writes values into DOM elements. Each writeObject overload adds a child element as needed and
 * passes it to writeValue. writeValue writes xsi:nil for null and otherwise chooses the type. It
 * writes xsi:type when asked or when the declared type cannot tell the class, then hands a writer
 * for the element to that type. getTypeOmissionDisabled decides whether xsi:type is written for
 * every element, and subclasses override it together with newWriter.
 */
package electric.xml.io.literal;

import electric.util.reflect.Wrappers;
import electric.xml.dom.DomUtils;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;

import org.w3c.dom.Element;

/**
 * writes objects as literal XML: an element names its type only where the declared type does
 * not tell it.
 */
public class LiteralWriter implements IWriter
{
	protected Element element;
	protected Namespaces namespaces;

	public LiteralWriter( Element element, Namespaces namespaces )
	{
		this.element = element;
		this.namespaces = namespaces;
	}

	/**
	 * returns a writer of the same kind for another element.
	 */
	protected IWriter newWriter( Element element )
	{
		return new LiteralWriter( element, namespaces );
	}

	public Element getElement()
	{
		return element;
	}

	public boolean getTypeOmissionDisabled()
	{
		return false;
	}

	public void writeObject( Object value ) throws IOException
	{
		// writes into this writer's own element and always names the type.
		writeValue( element, value, null, true );
	}

	public void writeObject( String name, Object value ) throws IOException
	{
		writeObject( null, name, value, null );
	}

	public void writeObject( String name, Object value, Type type ) throws IOException
	{
		writeObject( null, name, value, type );
	}

	public void writeObject( String prefix, String name, Object value, Type type ) throws IOException
	{
		// here getTypeOmissionDisabled is false, so xsi:type is left out unless writeValue finds
		// the declared type is not enough.
		writeValue( addElement( prefix, name ), value, type, getTypeOmissionDisabled() );
	}

	public void writeObjectDisablingTypeOmission( String prefix, String name, Object value, Type type ) throws IOException
	{
		writeValue( addElement( prefix, name ), value, type, true );
	}

	public void writeObject( SchemaElement schemaElement, Object value ) throws IOException
	{
		// the schema element may decline the value, in which case nothing is written.
		if( !schemaElement.willWriteObject( value ) )
			return;

		// a qualified element uses the prefix of its namespace; an unqualified one gets a null
		// prefix and so no namespace.
		String prefix = schemaElement.isQualify() ? DomUtils.getPrefix( element, schemaElement.getNamespace() ) : null;
		Type type = schemaElement.getType();
		// with maxOccurs above 1, an array becomes one sibling element per item, all with the same
		// name and type; for example, int[]{1, 2} gives two elements. Otherwise a single element
		// holds the whole value.
		if( schemaElement.getMaxOccurs() > 1 && value != null && value.getClass().isArray() )
		{
			for( int i = 0; i < Array.getLength( value ); i++ )
				writeObject( prefix, schemaElement.getName(), Array.get( value, i ), type );
		}
		else
			writeObject( prefix, schemaElement.getName(), value, type );
	}

	public IWriter writeElement( String name ) throws IOException
	{
		return newWriter( addElement( null, name ) );
	}

	private Element addElement( String prefix, String name )
	{
		// a null prefix means no namespace, an empty prefix means the default namespace in scope,
		// and any other prefix is used as it is.
		if( prefix == null )
			return DomUtils.addElementNS( element, null, name );
		if( prefix.length() == 0 )
			return DomUtils.addElementNS( element, DomUtils.getDefaultNamespace( element ), name );
		return DomUtils.addElement( element, prefix, name );
	}

	/**
	 * writes a value into an element as the declared type, or as the type of its class where
	 * nothing or only a superclass is declared; null is written as nil.
	 */
	protected void writeValue( Element target, Object value, Type type, boolean writeType ) throws IOException
	{
		String xsi = namespaces.getVersion() + "-instance";
		if( value == null )
		{
			DomUtils.setAttribute( target, DomUtils.getPrefix( target, xsi, "xsi" ), "nil", "true" );
			return;
		}

		Type actual = type;
		// with no declared type, or anyType, the type comes from the runtime class, and xsi:type
		// is always written because a reader could not otherwise know it.
		if( type == null || type instanceof AnyType )
		{
			actual = namespaces.getTypeWithJavaClass( value.getClass() );
			writeType = true;
		}
		else
		{
			Class javaClass = type.getJavaClass();
			// the check uses the wrapper class, so a declared int accepts an Integer value.
			if( javaClass != null && !Wrappers.getWrapperClass( javaClass ).isInstance( value ) )
				throw new SchemaException( "a " + value.getClass().getName() + " is not a value of type " + type.getQName() );
			// a subclass of a complex type's class, such as a Circle where a Shape is declared, is
			// written as its own type and named with xsi:type so that it reads back as the
			// subclass.
			if( javaClass != null && value.getClass() != javaClass && type instanceof ComplexType )
			{
				actual = namespaces.getTypeWithJavaClass( value.getClass() );
				writeType = true;
			}
		}

		if( writeType )
			DomUtils.setAttribute( target, DomUtils.getPrefix( target, xsi, "xsi" ), "type", actual.getName( target ) );
		// newWriter keeps the writer's kind for the nested content, so encoded output stays
		// encoded.
		actual.writeObject( newWriter( target ), value );
	}
}
