/*
 * a group of attributes whose entries sit in an All model. readSchema fills the model from the
 * group's element, and every object, java and dependency call is passed to it unchanged.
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
 * a named group of attributes that types include by reference.
 */
public class AttributeGroup extends SchemaEntry
{
	protected All model = new All();

	public AttributeGroup( Type parentType )
	{
		super( parentType );
	}

	public void readSchema( Element element ) throws SchemaException
	{
		model.readSchema( parentType, getSchema(), element );
	}

	/**
	 * writes a named group into a schema element, or its attributes into any other parent.
	 */
	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		// only a named group written under a schema element gets an attributeGroup wrapper;
		// anywhere else its attributes are written straight into the parent, without the sequence
		// that All.writeSchema would add.
		if( name != null && "schema".equals( parent.getLocalName() ) )
		{
			Element group = DomUtils.addElement( parent, DomUtils.getPrefix( parent, parent.getNamespaceURI(), "xsd" ), "attributeGroup" );
			DomUtils.setAttribute( group, "name", name );
			parent = group;
		}

		SchemaEntry[] entries = model.getEntries();
		for( int i = 0; i < entries.length; i++ )
			entries[ i ].writeSchema( parent, annotated );
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		model.writeJava( source );
	}

	public SchemaAttribute getSchemaAttribute( String name )
	{
		try
		{
			// a SchemaException from the lookup is turned into null, so a failed lookup looks the
			// same as a missing attribute.
			return model.getSchemaAttribute( name );
		}
		catch( SchemaException exception )
		{
			return null;
		}
	}

	public boolean hasAttributes()
	{
		return model.hasAttributes();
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
