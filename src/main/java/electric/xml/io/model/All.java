/*
 * ordered entries of a type or group: elements, attributes, nested and referenced groups and
 * attribute groups. readSchema fills the entries from a schema DOM, and writeSchema writes the
 * elements into one sequence and the attributes beside it. Object reading and writing, java
 * generation and dependency listing visit the entries in list order, so that order is the order of
 * the XML content. directFieldAccess is static and shared by every model.
 */
package electric.xml.io.model;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.local.LocalGroup;
import electric.xml.io.schema.local.LocalSchemaAttribute;
import electric.xml.io.schema.local.LocalSchemaElement;
import electric.xml.io.schema.ref.ReffedAttributeGroup;
import electric.xml.io.schema.ref.ReffedGroup;
import electric.xml.io.schema.ref.ReffedSchemaElement;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * the content model of a type or group: its elements and groups in order, then its
 * attributes and attribute groups.
 */
public class All
{
	/** when true, non-public fields of java classes are read and written directly */
	private static boolean directFieldAccess = false;

	/**
	 * entries stay in the order they were added or read.
	 */
	private Vector entries = new Vector();

	/**
	 * applies to every model built from a java class after the call; models already built keep the
	 * members they have.
	 */
	public static void setDirectFieldAccess( boolean flag )
	{
		directFieldAccess = flag;
	}

	public static boolean getDirectFieldAccess()
	{
		return directFieldAccess;
	}

	public void addEntry( SchemaEntry entry )
	{
		entries.addElement( entry );
	}

	public SchemaEntry[] getEntries()
	{
		// returns a copy, so changing the array does not change the model.
		SchemaEntry[] array = new SchemaEntry[ entries.size() ];
		entries.copyInto( array );
		return array;
	}

	private static boolean isAttribute( SchemaEntry entry )
	{
		// attribute groups count as attributes because their entries are written beside the
		// sequence, not inside it.
		return entry instanceof SchemaAttribute || entry instanceof AttributeGroup;
	}

	/**
	 * reads the particles and attributes below a compositor or type element.
	 */
	public void readSchema( Type parentType, Schema schema, Element element ) throws SchemaException
	{
		for( Node node = element.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( !(node instanceof Element) )
				continue;

			Element child = (Element) node;
			String kind = child.getLocalName();
			// the ref attribute chooses between a referenced and a local element; group and
			// attributeGroup are read only when they have a ref, and other kinds are skipped.
			boolean ref = child.hasAttribute( "ref" );
			SchemaEntry entry;
			if( kind.equals( "element" ) )
				entry = ref ? new ReffedSchemaElement( parentType ) : new LocalSchemaElement( parentType );
			else if( kind.equals( "attribute" ) )
				entry = new LocalSchemaAttribute( parentType );
			else if( kind.equals( "sequence" ) || kind.equals( "all" ) || kind.equals( "choice" ) )
			{
				// the outermost compositor is read into this model, nested ones become local groups
				String outer = element.getLocalName();
				// when the element being read is not itself a compositor, as with a complexType or
				// extension, the child compositor's entries go straight into this model; a
				// compositor inside a compositor becomes a LocalGroup. For example, complexType >
				// sequence > (element a, choice > element b) gives the entries [a, group(b)].
				if( !outer.equals( "sequence" ) && !outer.equals( "all" ) && !outer.equals( "choice" ) )
				{
					readSchema( parentType, schema, child );
					continue;
				}
				entry = new LocalGroup( parentType );
			}
			else if( kind.equals( "group" ) && ref )
			{
				ReffedGroup group = new ReffedGroup( parentType );
				group.setRefQName( DomUtils.getQName( child, child.getAttribute( "ref" ) ) );
				entry = group;
			}
			else if( kind.equals( "attributeGroup" ) && ref )
			{
				ReffedAttributeGroup group = new ReffedAttributeGroup( parentType );
				group.setRefQName( DomUtils.getQName( child, child.getAttribute( "ref" ) ) );
				entry = group;
			}
			else
				continue;

			// the schema is set before the entry reads its element.
			entry.setSchema( schema );
			entry.readSchema( child );
			entries.addElement( entry );
		}
	}

	/**
	 * writes the elements in a sequence under parent, then the attributes.
	 */
	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		String xsdPrefix = DomUtils.getPrefix( parent, parent.getNamespaceURI(), "xsd" );
		// the sequence is added even when the model has only attributes.
		Element sequence = DomUtils.addElement( parent, xsdPrefix, "sequence" );
		for( int i = 0; i < entries.size(); i++ )
		{
			SchemaEntry entry = (SchemaEntry) entries.elementAt( i );
			entry.writeSchema( isAttribute( entry ) ? parent : sequence, annotated );
		}
	}

	public void writeObject( Type type, IWriter writer, Object object ) throws IOException
	{
		for( int i = 0; i < entries.size(); i++ )
			((SchemaEntry) entries.elementAt( i )).writeObject( type, writer, object );
	}

	public void readObject( Type type, IReader reader, Value value ) throws IOException
	{
		for( int i = 0; i < entries.size(); i++ )
			((SchemaEntry) entries.elementAt( i )).readObject( type, reader, value );
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		for( int i = 0; i < entries.size(); i++ )
			((SchemaEntry) entries.elementAt( i )).writeJava( source );
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
		for( int i = 0; i < entries.size(); i++ )
			((SchemaEntry) entries.elementAt( i )).addDependencies( dependencies );
	}

	public SchemaAttribute getSchemaAttribute( String name ) throws SchemaException
	{
		for( int i = 0; i < entries.size(); i++ )
		{
			SchemaEntry entry = (SchemaEntry) entries.elementAt( i );
			// an attribute entry is tested by its own name, and any other entry is asked to search
			// its members; the first match in list order is returned.
			SchemaAttribute attribute = entry instanceof SchemaAttribute ? (SchemaAttribute) entry : entry.getSchemaAttribute( name );
			if( attribute != null && name.equals( attribute.getName() ) )
				return attribute;
		}
		return null;
	}

	public boolean hasAttributes()
	{
		for( int i = 0; i < entries.size(); i++ )
		{
			SchemaEntry entry = (SchemaEntry) entries.elementAt( i );
			// an entry that is not an attribute counts only when its own hasAttributes says so.
			if( entry instanceof SchemaAttribute || entry.hasAttributes() )
				return true;
		}
		return false;
	}
}
