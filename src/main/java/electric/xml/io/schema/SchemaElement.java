package electric.xml.io.schema;

import electric.xml.io.Type;
import electric.xml.io.accessors.IAccessor;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * an element declaration: a name, a type, its occurrences and the accessor that reaches its
 * value in an object.
 */
public abstract class SchemaElement extends SchemaEntry
{
	protected boolean nillable;
	protected boolean bare;
	protected boolean qualify;
	protected boolean useAnonymous;
	protected boolean disableTypeOmission;
	protected int minOccurs = 1;
	protected int maxOccurs = 1;
	protected Type type;
	protected String typeQName;
	protected String javaName;
	protected Class javaClass;
	protected IAccessor accessor;

	public SchemaElement( Type parentType )
	{
		super( parentType );
	}

	/**
	 * returns the type, looking it up by its qualified name the first time.
	 */
	public Type getType() throws SchemaException
	{
		if( type == null && typeQName != null )
			type = namespaces.getTypeWithQName( typeQName );
		return type;
	}

	public void setType( Type type )
	{
		this.type = type;
	}

	public void setAccessor( IAccessor accessor )
	{
		this.accessor = accessor;
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
		dependencies.addElement( getType() );
	}

	public int getMaxOccurs()
	{
		return maxOccurs;
	}

	public boolean isQualify()
	{
		return qualify;
	}

	/**
	 * returns whether writing the value puts an element on the wire.
	 */
	public boolean willWriteObject( Object object ) throws IOException
	{
		return object != null || minOccurs > 0;
	}

	/**
	 * writes this element into the schema for its namespace under a root element.
	 */
	public abstract void appendSchema( Element root, boolean annotated ) throws SchemaException;
}
