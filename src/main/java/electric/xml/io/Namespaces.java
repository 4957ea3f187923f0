package electric.xml.io;

import electric.util.classloader.ClassLoaders;
import electric.util.named.IQNamed;
import electric.util.string.Strings;
import electric.xml.dom.DomUtils;
import electric.xml.io.array.ArrayType;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;
import electric.xml.io.simple.SimpleType;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

/**
 * the types, elements and other named items of a set of schemas, for one schema version and
 * encoding style. Types not held yet are made on demand: the built-in ones, those the
 * mappings name, and those of java classes.
 */
public class Namespaces implements ISchemaConstants
{
	private Mappings mappings;
	private String version;
	private String encodingStyle;
	private boolean mappingNamespaces;
	private Vector items = new Vector();
	private Hashtable qnameToItems = new Hashtable();
	private Hashtable schemas = new Hashtable();
	private Hashtable classToType = new Hashtable();

	public Namespaces( Mappings mappings )
	{
		this( mappings, SchemaProperties.getDefaultSchema(), null );
	}

	public Namespaces( Mappings mappings, String version, String encodingStyle )
	{
		this.mappings = mappings;
		this.version = version;
		this.encodingStyle = encodingStyle;
	}

	/**
	 * splits "namespace:name" at its last colon; a name without one has the namespace "".
	 */
	public static String[] getParts( String qname )
	{
		int colon = qname.lastIndexOf( ':' );
		return new String[]{ colon == -1 ? "" : qname.substring( 0, colon ), qname.substring( colon + 1 ) };
	}

	static String getQName( String namespace, String name )
	{
		return namespace == null || namespace.length() == 0 ? name : namespace + ":" + name;
	}

	public Mappings getMappings()
	{
		return mappings;
	}

	/**
	 * returns the XML schema namespace.
	 */
	public String getVersion()
	{
		return version;
	}

	public void setVersion( String version )
	{
		this.version = version;
	}

	public String getEncodingStyle()
	{
		return encodingStyle;
	}

	/**
	 * marks these as the namespaces a Mappings keeps for its map files, which look up no
	 * further schemas in the mappings.
	 */
	public void setMappingNamespaces( boolean mappingNamespaces )
	{
		this.mappingNamespaces = mappingNamespaces;
	}

	/**
	 * adds the built-in types of XML schema.
	 */
	public void initialize()
	{
		String[] names = { "anyType", "string", "boolean", "byte", "short", "int", "long", "float", "double", "decimal", "integer", "dateTime", "base64Binary" };
		try
		{
			for( int i = 0; i < names.length; i++ )
				getTypeWithQName( version, names[ i ] );
		}
		catch( SchemaException exception )
		{
			throw new IllegalStateException( exception.getMessage() );
		}
	}

	// ------------------------------------- schemas -------------------------------------

	public Schema getSchema( String targetNamespace )
	{
		return (Schema) schemas.get( targetNamespace == null ? "" : targetNamespace );
	}

	/**
	 * returns the schema of a namespace, making it if there is none.
	 */
	public synchronized Schema addSchema( String targetNamespace )
	{
		Schema schema = getSchema( targetNamespace );
		if( schema == null )
		{
			schema = new Schema( this, targetNamespace );
			schemas.put( targetNamespace == null ? "" : targetNamespace, schema );
		}
		return schema;
	}

	/**
	 * reads the declarations of a schema element into these namespaces.
	 */
	public Schema readSchema( Element schemaElement ) throws SchemaException
	{
		Schema schema = addSchema( schemaElement.getAttribute( "targetNamespace" ) );
		schema.readSchema( schemaElement );
		return schema;
	}

	// -------------------------------------- items --------------------------------------

	public synchronized void addItem( IQNamed item )
	{
		if( item == null )
			return;

		String qname = getQName( item.getNamespace(), item.getName() );
		Vector named = (Vector) qnameToItems.get( qname );
		if( named == null )
			qnameToItems.put( qname, named = new Vector() );
		named.addElement( item );
		items.addElement( item );
		addSchema( item.getNamespace() );
	}

	/**
	 * returns the items that are instances of a class, in the order they were added.
	 */
	public synchronized Enumeration getItems( Class type )
	{
		Vector result = new Vector();
		for( int i = 0; i < items.size(); i++ )
			if( type.isInstance( items.elementAt( i ) ) )
				result.addElement( items.elementAt( i ) );
		return result.elements();
	}

	public IQNamed getItem( String qname, Class type ) throws SchemaException
	{
		String[] parts = getParts( qname );
		return getItem( parts[ 0 ], parts[ 1 ], type );
	}

	/**
	 * returns the item of a class with a qualified name; a type is made on demand.
	 */
	public IQNamed getItem( String namespace, String name, Class type ) throws SchemaException
	{
		if( Type.class.isAssignableFrom( type ) )
			return getTypeWithQName( namespace, name );

		IQNamed item = findItem( namespace, name, type );
		if( item == null )
			throw new SchemaException( "could not find " + Strings.getLocalJavaName( type.getName() ) + " " + getQName( namespace, name ) );
		return item;
	}

	private synchronized IQNamed findLocalItem( String namespace, String name, Class type )
	{
		Vector named = (Vector) qnameToItems.get( getQName( namespace, name ) );
		if( named != null )
			for( int i = 0; i < named.size(); i++ )
				if( type.isInstance( named.elementAt( i ) ) )
					return (IQNamed) named.elementAt( i );
		return null;
	}

	/**
	 * looks for an item here, then in the schemas the mappings read from map files.
	 */
	private IQNamed findItem( String namespace, String name, Class type )
	{
		IQNamed item = findLocalItem( namespace, name, type );
		if( item == null && !mappingNamespaces && mappings != null )
		{
			Schema schema = mappings.getSchema( encodingStyle, namespace );
			if( schema != null )
				item = schema.getNamespaces().findLocalItem( namespace, name, type );
		}
		return item;
	}

	// -------------------------------------- types --------------------------------------

	public Type getTypeWithQName( String qname ) throws SchemaException
	{
		String[] parts = getParts( qname );
		return getTypeWithQName( parts[ 0 ], parts[ 1 ] );
	}

	/**
	 * returns the type of a qualified name: one held, a built-in one, or one the mappings name.
	 */
	public synchronized Type getTypeWithQName( String namespace, String name ) throws SchemaException
	{
		Type type = (Type) findItem( namespace, name, Type.class );
		if( type != null )
			return type;

		if( namespace.equals( version ) && name.equals( "anyType" ) )
			return register( new AnyType(), namespace, name, Object.class );
		if( namespace.equals( version ) && SimpleType.getJavaClass( name ) != null )
			return register( new SimpleType(), namespace, name, SimpleType.getJavaClass( name ) );

		Mapping mapping = mappings == null ? null : mappings.getMapping( namespace, name, encodingStyle );
		if( mapping != null )
			return newType( mapping, null );

		throw new SchemaException( "unknown type " + getQName( namespace, name ) );
	}

	/**
	 * returns the type a prefixed name in an element refers to; a SOAP array type such as
	 * "xsd:int[3]" gives the array type of its component.
	 */
	public Type getTypeWithQName( Element element, String qname ) throws SchemaException
	{
		int bracket = qname.indexOf( '[' );
		if( bracket != -1 )
			return getArrayType( getTypeWithQName( element, qname.substring( 0, bracket ) ) );

		try
		{
			return getTypeWithQName( DomUtils.getQName( element, qname ) );
		}
		catch( DOMException exception )
		{
			throw new SchemaException( exception.getMessage() );
		}
	}

	/**
	 * returns the type of a java class: one the mappings name, a built-in one, an array of its
	 * component's type, or a complex type of the class's fields and properties.
	 */
	public synchronized Type getTypeWithJavaClass( Class javaClass ) throws SchemaException
	{
		Type type = (Type) classToType.get( javaClass );
		if( type != null )
			return type;

		Mapping mapping = mappings == null ? null : mappings.getMappingByEncoding( javaClass.getName(), encodingStyle );
		if( mapping != null )
		{
			if( mapping.getTypeName() == null )
				type = (Type) findItem( mapping.getNamespace(), mapping.getName(), Type.class );
			if( type == null )
				return newType( mapping, javaClass );
			classToType.put( javaClass, type );
			return type;
		}

		String builtin = SimpleType.getTypeName( javaClass );
		if( javaClass == Object.class )
			return register( new AnyType(), version, "anyType", javaClass );
		if( builtin != null )
			return register( new SimpleType(), version, builtin, javaClass );

		if( javaClass.isArray() )
		{
			Type component = getTypeWithJavaClass( javaClass.getComponentType() );
			type = getArrayType( component );
			classToType.put( javaClass, type );
			return type;
		}

		if( javaClass.isPrimitive() || javaClass.isInterface() )
			throw new SchemaException( "no type maps " + javaClass.getName() );

		String namespace = (mappings == null ? Mappings.getDefault() : mappings).getNamespace( Strings.getJavaPackage( javaClass.getName() ) );
		String name = Strings.getLocalJavaName( javaClass.getName() ).replace( '$', '.' );
		type = (Type) findItem( namespace, name, Type.class );
		if( type != null )
		{
			classToType.put( javaClass, type );
			return type;
		}
		return register( new ComplexType(), namespace, name, javaClass );
	}

	/**
	 * returns the array type of a component type, named ArrayOf and the component's name, and a
	 * number from 2 if another type holds that name.
	 */
	public synchronized Type getArrayType( Type component ) throws SchemaException
	{
		Class componentClass = component.getJavaClass();
		Class arrayClass = componentClass == null ? null : Array.newInstance( componentClass, 0 ).getClass();
		Type type = arrayClass == null ? null : (Type) classToType.get( arrayClass );
		if( type != null )
			return type;

		String namespace = component.isStandard() ? SchemaProperties.getTmeNamespace() : component.getNamespace();
		String name = "ArrayOf" + component.getName();
		for( int i = 2; (type = (Type) findItem( namespace, name, Type.class )) != null && !(type instanceof ArrayType); i++ )
			name = "ArrayOf" + component.getName() + i;
		if( type == null )
		{
			type = new ArrayType( this, namespace, name, component, Integer.MAX_VALUE );
			addItem( type );
		}
		if( arrayClass != null )
			classToType.put( arrayClass, type );
		return type;
	}

	/**
	 * makes the type an inline schema definition describes and reads it.
	 */
	public Type getTypeWithSchema( String namespace, String name, Element definition ) throws SchemaException
	{
		Type type = newSchemaType( namespace, name, definition );
		type.readSchema( definition );
		return type;
	}

	/**
	 * makes and adds the type of a complexType or simpleType element, without reading it yet;
	 * a name the mappings map to a type class gives that type.
	 */
	public Type newSchemaType( String namespace, String name, Element definition ) throws SchemaException
	{
		Mapping mapping = mappings == null ? null : mappings.getMapping( namespace, name, encodingStyle );
		if( mapping != null && mapping.getTypeName() != null )
			return newType( mapping, null );

		Type type;
		if( definition.getLocalName().equals( "simpleType" ) )
			type = new SimpleType();
		else if( ArrayType.isArray( definition ) )
			type = new ArrayType();
		else
			type = new ComplexType();

		type.initialize( this, namespace, name, null );
		addItem( type );
		return type;
	}

	private Type newType( Mapping mapping, Class javaClass ) throws SchemaException
	{
		try
		{
			if( javaClass == null )
				javaClass = ClassLoaders.loadClass( mapping.getJavaName() );
			Type type = mapping.getTypeName() == null ? new ComplexType() : (Type) ClassLoaders.loadClass( mapping.getTypeName() ).getDeclaredConstructor().newInstance();
			return register( type, mapping.getNamespace(), mapping.getName(), javaClass );
		}
		catch( ReflectiveOperationException exception )
		{
			throw new SchemaException( "could not make the type of " + mapping.getJavaName() + ": " + exception );
		}
	}

	private Type register( Type type, String namespace, String name, Class javaClass )
	{
		type.initialize( this, namespace, name, javaClass );
		addItem( type );
		if( !classToType.containsKey( javaClass ) )
			classToType.put( javaClass, type );
		return type;
	}
}
