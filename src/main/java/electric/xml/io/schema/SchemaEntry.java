package electric.xml.io.schema;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.named.IQNamed;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * a part of a schema that sits inside a type or at the top of a schema: an element, an
 * attribute or a group of either.
 */
public abstract class SchemaEntry implements IQNamed
{
	/** appended to an element's name to name its anonymous type */
	public static String ANONYMOUS_SUFFIX = "_type";

	protected Type parentType;
	protected Namespaces namespaces;
	protected String targetNamespace;
	protected String name;
	protected String refQName;
	private Schema schema;

	public SchemaEntry( Type parentType )
	{
		this.parentType = parentType;
		if( parentType != null )
		{
			namespaces = parentType.getNamespaces();
			targetNamespace = parentType.getNamespace();
		}
	}

	public String getNamespace()
	{
		return targetNamespace;
	}

	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public Schema getSchema()
	{
		if( schema == null )
			schema = namespaces.addSchema( targetNamespace );
		return schema;
	}

	public void setSchema( Schema schema )
	{
		this.schema = schema;
		namespaces = schema.getNamespaces();
		targetNamespace = schema.getTargetNamespace();
	}

	/**
	 * splits "namespace:name" into the namespace and the local name.
	 */
	public String[] getQNameParts( String qname )
	{
		return Namespaces.getParts( qname );
	}

	public void appendImport( Element element )
	{
		appendImport( element, targetNamespace );
	}

	/**
	 * imports a namespace into the schema that holds the element, unless it is the schema's own.
	 */
	public void appendImport( Element element, String namespace )
	{
		Schema.appendImport( element, namespace );
	}

	public void readSchema( Element element ) throws SchemaException
	{
	}

	public void writeSchema( Element element, boolean annotated ) throws SchemaException
	{
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
	}

	public SchemaAttribute getSchemaAttribute( String name ) throws SchemaException
	{
		return null;
	}

	public boolean hasAttributes()
	{
		return false;
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
	}

	public void readObject( Type contextType, IReader reader, Value value ) throws IOException
	{
	}

	public void writeObject( Type contextType, IWriter writer, Object object ) throws IOException
	{
	}
}
