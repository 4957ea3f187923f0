/*
 * a model group whose entries sit in an All model. readSchema fills the model, and schema, java,
 * object and dependency calls are passed to it.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * a model group: a sequence of elements that types include by reference or inline.
 */
public class Group extends SchemaEntry
{
	protected All model = new All();

	public Group( Type parentType )
	{
		super( parentType );
	}

	public void readSchema( Element element ) throws SchemaException
	{
		model.readSchema( parentType, getSchema(), element );
	}

	/**
	 * writes a named group into a schema element, or the group's sequence into any other parent.
	 */
	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		// only a named group written under a schema element gets a group wrapper; elsewhere the
		// model's sequence goes into the parent directly, with any attributes beside it.
		if( name != null && "schema".equals( parent.getLocalName() ) )
		{
			Element group = DomUtils.addElement( parent, DomUtils.getPrefix( parent, parent.getNamespaceURI(), "xsd" ), "group" );
			DomUtils.setAttribute( group, "name", name );
			parent = group;
		}
		model.writeSchema( parent, annotated );
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		model.writeJava( source );
	}

	/**
	 * unlike AttributeGroup, a lookup failure propagates as a SchemaException.
	 */
	public SchemaAttribute getSchemaAttribute( String name ) throws SchemaException
	{
		return model.getSchemaAttribute( name );
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
		model.addDependencies( dependencies );
	}

	public void readObject( Type contextType, IReader reader, Value value ) throws IOException
	{
		model.readObject( contextType, reader, value );
	}

	public void writeObject( Type contextType, IWriter writer, Object object ) throws IOException
	{
		model.writeObject( contextType, writer, object );
	}
}
