package electric.xml.io;

import electric.util.Value;
import electric.util.classloader.ClassLoaders;
import electric.util.java.JavaSource;
import electric.util.named.IQNamed;
import electric.xml.dom.DomUtils;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * the mapping between a java class and an XML schema type: it writes objects of the class as
 * XML, reads them back, and describes their XML as a schema.
 */
public abstract class Type implements IQNamed, ISchemaConstants
{
	protected Namespaces namespaces;
	protected String namespace;
	protected String name;
	protected Class javaClass;
	protected String javaName;
	private boolean anonymous;
	private boolean inhibit;

	/**
	 * sets the namespaces the type belongs to, its qualified name and its java class (may be null).
	 */
	public void initialize( Namespaces namespaces, String namespace, String name, Class javaClass )
	{
		this.namespaces = namespaces;
		this.namespace = namespace;
		this.name = name;
		this.javaClass = javaClass;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * returns the namespace and name joined by a colon.
	 */
	public String getQName()
	{
		return Namespaces.getQName( namespace, name );
	}

	/**
	 * returns the name prefixed for use in the element, declaring the prefix if needed.
	 */
	public String getName( Element element )
	{
		return getName( namespace, name, element );
	}

	protected String getName( Element element, Class javaClass ) throws SchemaException
	{
		return getType( javaClass ).getName( element );
	}

	protected String getName( String namespace, String name, Element element )
	{
		Schema.appendImport( element, namespace );
		return DomUtils.getPrefixedQName( element, namespace, name );
	}

	protected String getXSDPrefix( Element element )
	{
		return DomUtils.getPrefix( element, namespaces.getVersion(), "xsd" );
	}

	protected Type getType( Class javaClass ) throws SchemaException
	{
		return namespaces.getTypeWithJavaClass( javaClass );
	}

	public Namespaces getNamespaces()
	{
		return namespaces;
	}

	public Schema getSchema()
	{
		return namespaces.addSchema( namespace );
	}

	/**
	 * returns the name of the java class, derived from the namespace and name if no class is known.
	 */
	public String getJavaName() throws SchemaException
	{
		if( javaName == null && javaClass != null )
			javaName = javaClass.isArray() ? javaClass.getCanonicalName() : javaClass.getName();
		else if( javaName == null && namespace != null )
			javaName = namespaces.getMappings().getJavaName( namespace, name );

		if( javaName == null )
			throw new SchemaException( "no java class for " + getQName() );
		return javaName;
	}

	/**
	 * returns the java class, or null if it cannot be loaded. A name that loads no class is
	 * tried as the canonical name of a nested class, its last dots taken for '$' one by one.
	 */
	public Class getJavaClass() throws SchemaException
	{
		for( String name = getJavaName(); javaClass == null && name != null; )
		{
			try
			{
				javaClass = ClassLoaders.loadClass( name );
			}
			catch( ClassNotFoundException exception )
			{
				int dot = name.lastIndexOf( '.' );
				name = dot == -1 ? null : name.substring( 0, dot ) + '$' + name.substring( dot + 1 );
			}
		}
		return javaClass;
	}

	public Class getJavaClassWithCheck() throws SchemaException, ClassNotFoundException
	{
		Class clas = getJavaClass();
		if( clas == null )
			throw new ClassNotFoundException( getJavaName() );
		return clas;
	}

	/**
	 * returns true for the types of XML schema and SOAP encoding themselves.
	 */
	public boolean isStandard()
	{
		return namespace != null && (namespace.equals( namespaces.getVersion() ) ||
			namespace.equals( SOAP11_ENCODING ) || namespace.equals( SOAP12_ENCODING ));
	}

	public boolean isAnonymous()
	{
		return anonymous;
	}

	public void setAnonymous( boolean anonymous )
	{
		this.anonymous = anonymous;
	}

	/**
	 * returns true if the type is written inline where it is used.
	 */
	public boolean useAnonymous()
	{
		return anonymous;
	}

	/**
	 * returns true if no java class is generated for the type.
	 */
	public boolean isInhibit()
	{
		return inhibit;
	}

	public void setInhibit( boolean inhibit )
	{
		this.inhibit = inhibit;
	}

	/**
	 * adds the types this type uses.
	 */
	public void addDependencies( Vector dependencies ) throws SchemaException
	{
	}

	/**
	 * reads the type's definition from a complexType or simpleType element.
	 */
	public void readSchema( Element element ) throws SchemaException
	{
	}

	/**
	 * writes the type's definition into a schema element.
	 */
	public void writeSchema( Element schema ) throws SchemaException
	{
	}

	/**
	 * writes the definition; an annotated one also records the java names.
	 */
	public void writeSchema( Element schema, boolean annotated ) throws SchemaException
	{
		writeSchema( schema );
	}

	/**
	 * writes the definition into the schema element for its namespace below root.
	 */
	public void appendSchema( Element root, boolean annotated ) throws SchemaException
	{
		writeSchema( getSchema().writeSchema( root ), annotated );
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
	}

	/**
	 * returns the text of a value of this type, as an attribute holds it.
	 */
	public String toText( Object value ) throws SchemaException
	{
		return value.toString();
	}

	public Object fromText( String text ) throws SchemaException
	{
		return text;
	}

	public abstract void writeObject( IWriter writer, Object object ) throws IOException;

	public abstract void readObject( IReader reader, Value value ) throws IOException;
}
