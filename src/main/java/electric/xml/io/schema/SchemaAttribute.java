/*
 * Holds one attribute declaration and uses it both ways. readSchema fills the name, form and type
 * reference from a schema attribute element, and writeSchema writes such an element back.
 * writeObject and readObject move a value between an object and an attribute of the current
 * element. They use the accessor that readSchema builds, and the type that getType resolves
 * lazily.
 */
package electric.xml.io.schema;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.IAccessor;
import electric.xml.io.accessors.UnboundAccessor;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * an attribute declaration, whose value is written as the text of a simple type.
 */
public class SchemaAttribute extends SchemaEntry
{
	/**
	 * Set directly for an inline simple type; otherwise filled on the first getType call.
	 */
	private Type type;
	private String typeQName;
	private boolean qualify;
	/**
	 * Set only when the declaration is a ref; when it is null, qualified writes use
	 * targetNamespace instead.
	 */
	private String refNamespace;
	private IAccessor accessor;

	public SchemaAttribute( Type parentType )
	{
		super( parentType );
	}

	public Type getType() throws SchemaException
	{
		// A named type is looked up first; otherwise the referenced top-level attribute's own type
		// is used. With neither, the type stays null.
		if( type == null && typeQName != null )
			type = namespaces.getTypeWithQName( typeQName );
		else if( type == null && refQName != null )
			type = ((SchemaAttribute) namespaces.getItem( refQName, SchemaAttribute.class )).getType();
		return type;
	}

	public void readSchema( Element element ) throws SchemaException
	{
		name = DomUtils.getAttributeValue( element, "name" );
		String ref = DomUtils.getAttributeValue( element, "ref" );
		if( ref != null )
		{
			refQName = DomUtils.getQName( element, ref );
			// A ref replaces any name attribute with the referenced local name and keeps its
			// namespace for qualified writes.
			name = getQNameParts( refQName )[ 1 ];
			refNamespace = getQNameParts( refQName )[ 0 ];
		}

		String form = DomUtils.getAttributeValue( element, "form" );
		// A referenced attribute is a top-level one, so it is always qualified. Otherwise an
		// explicit form decides, and without one the schema's attributeFormDefault does.
		qualify = ref != null || (form == null ? getSchema().getQualifyAttributes() : form.equals( "qualified" ));

		String typeName = DomUtils.getAttributeValue( element, "type" );
		Element simpleType = DomUtils.getElement( element, "simpleType" );
		// The type attribute takes precedence over an inline simpleType. An inline type is named
		// after the attribute plus ANONYMOUS_SUFFIX, so size gives size_type. With neither and no
		// ref, the type is the string type of the schema's XML schema namespace.
		if( typeName != null )
			typeQName = DomUtils.getQName( element, typeName );
		else if( simpleType != null )
			type = namespaces.getTypeWithSchema( targetNamespace, name + ANONYMOUS_SUFFIX, simpleType );
		else if( ref == null )
			typeQName = getSchema().getVersion() + ":string";

		accessor = new UnboundAccessor( name, element );
	}

	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		appendImport( parent );
		String xsdPrefix = DomUtils.getPrefix( parent, getSchema().getVersion(), "xsd" );
		Element attribute = DomUtils.addElement( parent, xsdPrefix, "attribute" );
		DomUtils.setAttribute( attribute, "name", name );
		DomUtils.setAttribute( attribute, "type", getType().getName( attribute ) );
		// form is written only where it differs from attributeFormDefault, so reading the schema
		// back gives the same qualify value.
		if( qualify != getSchema().getQualifyAttributes() )
			DomUtils.setAttribute( attribute, "form", qualify ? "qualified" : "unqualified" );
		if( annotated && accessor != null )
			accessor.annotateSchema( attribute );
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		accessor.writeJava( source, getType().getJavaName() );
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
		dependencies.addElement( getType() );
	}

	public void writeObject( Type contextType, IWriter writer, Object object ) throws IOException
	{
		Object value;
		try
		{
			value = accessor.get( object, contextType );
		}
		catch( IOException exception )
		{
			throw exception;
		}
		catch( Exception exception )
		{
			// Exceptions from the accessor other than IOException are wrapped in an IOException
			// that keeps only their toString text.
			throw new IOException( exception.toString() );
		}

		// A null value writes no attribute at all.
		if( value == null )
			return;

		Element element = writer.getElement();
		String text = getType().toText( value );
		// A qualified attribute gets the prefix bound to refNamespace, or to targetNamespace when
		// that is null. An unqualified one is set with no namespace.
		if( qualify )
			DomUtils.setAttribute( element, DomUtils.getPrefix( element, refNamespace != null ? refNamespace : targetNamespace ), name, text );
		else
			element.setAttributeNS( null, name, text );
	}

	public void readObject( Type contextType, IReader reader, Value value ) throws IOException
	{
		// A missing attribute leaves value untouched. A SchemaException from fromText propagates
		// as it is, because the call sits outside the try.
		String text = (String) reader.getProperty( name );
		if( text == null )
			return;

		Object object = getType().fromText( text );
		try
		{
			accessor.set( value, object, contextType );
		}
		catch( Exception exception )
		{
			throw new IOException( exception.toString() );
		}
	}
}
