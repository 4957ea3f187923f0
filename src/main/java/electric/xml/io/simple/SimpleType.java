/*
 * Maps XML schema simple types to java classes and converts values to and from element text. The
 * static tables give each built-in name a class, and give each class and its wrapper a name. A
 * restricted type read from a schema keeps its base QName and takes its class from that base on
 * first use. toText and fromText check and convert values by the wrapper class, and writeObject
 * and readObject apply them to the text of the current element.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.util.reflect.Wrappers;
import electric.util.string.Base64;
import electric.util.time.XSDFormatterFactory;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * an XML schema simple type, written as the text of its element: the built-in types of XML
 * schema, and the types a schema derives from them by restriction.
 */
public class SimpleType extends Type
{
	/**
	 * Maps each built-in name to a class. Derived names appear only in this table, so a reverse
	 * lookup gives the primary name, such as string and not token.
	 */
	private static final Hashtable nameToClass = new Hashtable();
	/**
	 * Holds both the primitive and its wrapper, so int.class and Integer.class both give int.
	 */
	private static final Hashtable classToName = new Hashtable();

	private String baseQName;

	static
	{
		add( "string", String.class );
		add( "boolean", boolean.class );
		add( "byte", byte.class );
		add( "short", short.class );
		add( "int", int.class );
		add( "long", long.class );
		add( "float", float.class );
		add( "double", double.class );
		add( "decimal", BigDecimal.class );
		add( "integer", BigInteger.class );
		add( "dateTime", Date.class );
		add( "base64Binary", byte[].class );

		String[] strings = { "normalizedString", "token", "anyURI", "NMTOKEN", "Name", "NCName", "ID", "IDREF", "language", "date", "time", "duration" };
		for( int i = 0; i < strings.length; i++ )
			nameToClass.put( strings[ i ], String.class );
		String[] integers = { "unsignedLong", "positiveInteger", "nonNegativeInteger", "negativeInteger", "nonPositiveInteger" };
		for( int i = 0; i < integers.length; i++ )
			nameToClass.put( integers[ i ], BigInteger.class );
		// Each unsigned type uses a wider signed class so that its whole range fits; for example,
		// unsignedInt values up to 4294967295 need a long.
		nameToClass.put( "unsignedInt", long.class );
		nameToClass.put( "unsignedShort", int.class );
		nameToClass.put( "unsignedByte", short.class );
	}

	private static void add( String name, Class javaClass )
	{
		nameToClass.put( name, javaClass );
		classToName.put( javaClass, name );
		classToName.put( Wrappers.getWrapperClass( javaClass ), name );
	}

	/**
	 * returns the java class of a built-in type, or null if there is no such type.
	 */
	public static Class getJavaClass( String xsdName )
	{
		return (Class) nameToClass.get( xsdName );
	}

	/**
	 * returns the name of the built-in type of a java class, or null if it has none.
	 */
	public static String getTypeName( Class javaClass )
	{
		return (String) classToName.get( javaClass );
	}

	public SimpleType()
	{
	}

	public Class getJavaClass() throws SchemaException
	{
		// A derived type takes its class from its base type and caches it. A base that is itself
		// derived resolves the same way.
		if( javaClass == null && baseQName != null )
			javaClass = namespaces.getTypeWithQName( baseQName ).getJavaClass();
		return javaClass;
	}

	public String getJavaName() throws SchemaException
	{
		// Resolves the class before the superclass builds the name from it.
		getJavaClass();
		return super.getJavaName();
	}

	private Class getValueClass() throws SchemaException
	{
		Class clas = getJavaClass();
		// Primitives are replaced by their wrappers so that isInstance and the String constructor
		// work on boxed values. A type with no class is handled as String.
		return clas == null ? String.class : Wrappers.getWrapperClass( clas );
	}

	public String toText( Object value ) throws SchemaException
	{
		Class clas = getValueClass();
		if( !clas.isInstance( value ) )
			throw new SchemaException( "a " + value.getClass().getName() + " is not a value of type " + getQName() );

		if( value instanceof Date )
			return XSDFormatterFactory.INSTANCE.getDateFormatter().format( (Date) value );
		if( value instanceof byte[] )
			return Base64.toBase64( (byte[]) value );
		// XML schema writes infinities as INF and -INF, where toString would give Infinity.
		if( value instanceof Float || value instanceof Double )
		{
			double number = ((Number) value).doubleValue();
			if( number == Double.POSITIVE_INFINITY )
				return "INF";
			if( number == Double.NEGATIVE_INFINITY )
				return "-INF";
		}
		return value.toString();
	}

	public Object fromText( String text ) throws SchemaException
	{
		Class clas = getValueClass();
		// String values come back untrimmed; every other class is parsed from the trimmed text.
		if( clas == String.class )
			return text;

		String trimmed = text.trim();
		try
		{
			if( clas == Boolean.class )
			{
				// Only true, 1, false and 0 count as booleans; anything else falls through to the
				// SchemaException below.
				if( trimmed.equals( "true" ) || trimmed.equals( "1" ) )
					return Boolean.TRUE;
				if( trimmed.equals( "false" ) || trimmed.equals( "0" ) )
					return Boolean.FALSE;
			}
			else if( clas == Date.class )
			{
				Date date = XSDFormatterFactory.INSTANCE.getDateFormatter().parse( trimmed );
				if( date != null )
					return date;
			}
			else if( clas == byte[].class )
				return Base64.fromBase64( trimmed );
			else
			{
				if( clas == Float.class || clas == Double.class )
				{
					if( trimmed.equals( "INF" ) )
						trimmed = "Infinity";
					else if( trimmed.equals( "-INF" ) )
						trimmed = "-Infinity";
				}
				// Other classes are built with their String constructor. For example, " 42 " for
				// an int type gives Integer 42, and INF for a double becomes Infinity and then
				// Double.POSITIVE_INFINITY.
				return clas.getConstructor( String.class ).newInstance( trimmed );
			}
		}
		catch( Exception exception )
		{
		}
		// Every failure ends here, whether a parse exception, an unknown boolean or a null date,
		// and it is reported with the original text and the type's QName.
		throw new SchemaException( "\"" + text + "\" is not a value of type " + getQName() );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		DomUtils.setText( writer.getElement(), toText( object ) );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		String text = DomUtils.getTextString( reader.getElement() );
		// An empty element reads as "": a string type accepts it, while other types fail in
		// fromText.
		value.setObject( fromText( text == null ? "" : text ) );
	}

	/**
	 * reads a simple type derived by restriction; lists and unions are read as strings.
	 */
	public void readSchema( Element element ) throws SchemaException
	{
		Element restriction = DomUtils.getElement( element, "restriction" );
		String base = restriction == null ? null : DomUtils.getAttributeValue( restriction, "base" );
		// Without a restriction base, as for a list or a union, the base is the string type of
		// this schema version.
		baseQName = base == null ? namespaces.getVersion() + ":string" : DomUtils.getQName( restriction, base );
	}

	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		// Only derived types are written; a type with no base QName writes nothing.
		if( baseQName == null )
			return;

		Element simpleType = DomUtils.addElement( parent, getXSDPrefix( parent ), "simpleType" );
		// A type nested directly in an element or attribute is anonymous and gets no name.
		if( !"element".equals( parent.getLocalName() ) && !"attribute".equals( parent.getLocalName() ) )
			DomUtils.setAttribute( simpleType, "name", name );
		Element restriction = DomUtils.addElement( simpleType, getXSDPrefix( parent ), "restriction" );
		DomUtils.setAttribute( restriction, "base", namespaces.getTypeWithQName( baseQName ).getName( restriction ) );
	}
}
