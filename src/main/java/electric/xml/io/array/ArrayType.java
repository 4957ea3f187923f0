/*
 * ArrayType holds its component type either directly or as a qualified name read from a schema,
 * and getComponentType resolves that name on first use. The java class and java name are both
 * derived from the component. Schemas are read and written in two forms, a restriction of the SOAP
 * array or a plain sequence of item elements, with the namespaces' encoding style choosing which
 * form is written. Objects are written as one "item" child per entry and read back from all item
 * children.
 */
package electric.xml.io.array;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * an array, written as a sequence of item elements; in SOAP encoding as a SOAP array that
 * names its component type and length.
 */
public class ArrayType extends Type
{
	private Type componentType;
	/**
	 * set by readSchema when the component is named rather than given; getComponentType turns it
	 * into componentType.
	 */
	private String componentQName;
	/**
	 * Integer.MAX_VALUE stands for unbounded when the schema is written.
	 */
	private int maxOccurs = Integer.MAX_VALUE;

	public ArrayType()
	{
	}

	public ArrayType( Namespaces namespaces, String namespace, String name, Type componentType, int maxOccurs )
	{
		// no java class is passed; getJavaClass derives it from the component.
		initialize( namespaces, namespace, name, null );
		this.componentType = componentType;
		this.maxOccurs = maxOccurs;
	}

	/**
	 * returns true for a complexType that restricts the SOAP array, or holds just a sequence of
	 * item elements.
	 */
	public static boolean isArray( Element complexType )
	{
		Element complexContent = DomUtils.getElement( complexType, "complexContent" );
		Element restriction = complexContent == null ? null : DomUtils.getElement( complexContent, "restriction" );
		// only the end of the base is checked, so "soapenc:Array" matches whatever its prefix.
		if( restriction != null )
			return restriction.getAttribute( "base" ).endsWith( "Array" );

		Element sequence = DomUtils.getElement( complexType, "sequence" );
		Element item = sequence == null ? null : DomUtils.getFirstElement( sequence );
		// the sequence must hold exactly one element, named item, with maxOccurs unbounded, and
		// the complexType must declare no attribute.
		return item != null && DomUtils.getNextElement( item ) == null && "item".equals( item.getAttribute( "name" ) ) &&
			"unbounded".equals( item.getAttribute( "maxOccurs" ) ) && DomUtils.getElement( complexType, "attribute" ) == null;
	}

	public synchronized Type getComponentType() throws SchemaException
	{
		// synchronized so the name is resolved once and the result kept.
		if( componentType == null )
			componentType = namespaces.getTypeWithQName( componentQName );
		return componentType;
	}

	public Class getJavaClass() throws SchemaException
	{
		// stays null while the component's class is unknown, so a later call tries again.
		if( javaClass == null && getComponentType().getJavaClass() != null )
			javaClass = Array.newInstance( getComponentType().getJavaClass(), 0 ).getClass();
		return javaClass;
	}

	public String getJavaName() throws SchemaException
	{
		// a component named "int" gives "int[]"; nested arrays add one "[]" each.
		return getComponentType().getJavaName() + "[]";
	}

	public void readSchema( Element element ) throws SchemaException
	{
		Element complexContent = DomUtils.getElement( element, "complexContent" );
		Element restriction = complexContent == null ? null : DomUtils.getElement( complexContent, "restriction" );
		if( restriction != null )
		{
			Element attribute = DomUtils.getElement( restriction, "attribute" );
			String arrayType = attribute == null ? null : DomUtils.getAttributeValue( attribute, WSDL_NAMESPACE, "arrayType" );
			if( arrayType == null )
				throw new SchemaException( "the array type " + name + " names no component type" );
			// the part before the first '[' is kept, so "xsd:int[]" names xsd:int, its prefix
			// resolved at the attribute element.
			componentQName = DomUtils.getQName( attribute, arrayType.substring( 0, arrayType.indexOf( '[' ) ) );
		}
		else
		{
			Element item = DomUtils.getFirstElement( DomUtils.getElement( element, "sequence" ) );
			componentQName = DomUtils.getQName( item, item.getAttribute( "type" ) );
		}
	}

	/**
	 * writes a restriction of the SOAP array for an encoding style, else a sequence of items.
	 */
	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		String xsdPrefix = getXSDPrefix( parent );
		Element complexType = DomUtils.addElement( parent, xsdPrefix, "complexType" );
		// a complexType inside an element declaration is anonymous, so it gets no name.
		if( !"element".equals( parent.getLocalName() ) )
			DomUtils.setAttribute( complexType, "name", name );

		String encoding = namespaces.getEncodingStyle();
		if( encoding != null && encoding.length() > 0 )
		{
			Schema.appendImport( parent, encoding );
			String encodingPrefix = DomUtils.getPrefix( complexType, encoding, "soapenc" );
			Element complexContent = DomUtils.addElement( complexType, xsdPrefix, "complexContent" );
			Element restriction = DomUtils.addElement( complexContent, xsdPrefix, "restriction" );
			DomUtils.setAttribute( restriction, "base", encodingPrefix + ":Array" );
			Element attribute = DomUtils.addElement( restriction, xsdPrefix, "attribute" );
			DomUtils.setAttribute( attribute, "ref", encodingPrefix + ":arrayType" );
			String wsdlPrefix = DomUtils.getPrefix( attribute, WSDL_NAMESPACE, "wsdl" );
			// the schema gives no length, only "[]" after the component name.
			DomUtils.setAttribute( attribute, wsdlPrefix, "arrayType", getComponentType().getName( attribute ) + "[]" );
		}
		else
		{
			Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
			Element item = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( item, "name", "item" );
			DomUtils.setAttribute( item, "type", getComponentType().getName( item ) );
			DomUtils.setAttribute( item, "minOccurs", "0" );
			// a bounded maxOccurs is written as its number, 5 as "5".
			DomUtils.setAttribute( item, "maxOccurs", maxOccurs == Integer.MAX_VALUE ? "unbounded" : Integer.toString( maxOccurs ) );
			DomUtils.setAttribute( item, "nillable", "true" );
		}
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
		dependencies.addElement( getComponentType() );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Type component = getComponentType();
		int length = Array.getLength( object );
		// only an encoded writer marks the element as a SOAP 1.1 array, three ints giving an
		// arrayType such as "xsd:int[3]".
		if( writer instanceof EncodedWriter )
		{
			Element element = writer.getElement();
			String encodingPrefix = DomUtils.getPrefix( element, SOAP11_ENCODING, "soapenc" );
			// the instance namespace is the schema namespace followed by "-instance".
			String xsiPrefix = DomUtils.getPrefix( element, namespaces.getVersion() + "-instance", "xsi" );
			DomUtils.setAttribute( element, xsiPrefix, "type", encodingPrefix + ":Array" );
			DomUtils.setAttribute( element, encodingPrefix, "arrayType", component.getName( element ) + "[" + length + "]" );
		}

		for( int i = 0; i < length; i++ )
			writer.writeObject( "item", Array.get( object, i ), component );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		Type component = getComponentType();
		Class componentClass = component.getJavaClass();
		IReader[] readers = reader.getReaders( "item" );
		// the length is the number of item children, and an Object array is used when the
		// component class is unknown.
		Object array = Array.newInstance( componentClass == null ? Object.class : componentClass, readers.length );
		for( int i = 0; i < readers.length; i++ )
		{
			Object item = readers[ i ].readObject( component );
			// a null read into a primitive array is skipped, since Array.set would throw, and that
			// slot keeps its zero value.
			if( item != null || !array.getClass().getComponentType().isPrimitive() )
				Array.set( array, i, item );
		}
		value.setObject( array );
	}
}
