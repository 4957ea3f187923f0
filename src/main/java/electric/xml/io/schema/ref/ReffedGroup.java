/*
 * Stands in for an xsd group reference, forwarding Java generation, attribute lookup, dependency
 * collection and object reading and writing to the group found under refQName. resolveReference is
 * synchronized and keeps the first group found or set, so the namespaces are queried only until a
 * lookup succeeds. Schema output writes a group ref element and then either writes the referenced
 * definition into its own schema or nests it inside the ref, adding the namespace annotation
 * afterwards.
 */
package electric.xml.io.schema.ref;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.model.Group;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

public class ReffedGroup extends Group
{
	
	/**
	 * Once non-null it is returned by every later resolveReference call without a lookup, so a
	 * group passed to setReference takes precedence over the namespaces.
	 */
	Group reffedGroup;
	
	public ReffedGroup( Type parentType )
	{
		super( parentType );
	}

	public void writeSchema( Element element, boolean annotated )
		throws SchemaException
	{
		String xsdPrefix = DomUtils.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd" );
	
		Element group = DomUtils.addElement( element, xsdPrefix, "group" );
		
		writeReferencedSchema( element, group, annotated );
	}
	
	private void writeReferencedSchema( Element element, Element group, boolean annotated )
		throws SchemaException
	{
		// parts[0] is the namespace used for the import and the ref prefix, and parts[1] the local
		// name placed after it.
		String[] parts = getQNameParts( refQName );
		appendImport( element, parts[0] );
		
		DomUtils.setAttribute( group, "ref", DomUtils.getPrefixedQName( group, parts[0], parts[1] ) );

		Group resolved = getReference();

		if( !annotated )
		{
			// write the referenced group into its own schema
			
			Element schemaElement = resolved.getSchema().writeSchema( (Element) element.getParentNode().getParentNode() );
			
			// The definition is written into the schema element that the referenced group's own
			// schema returns, located through the grandparent of element.
			resolved.writeSchema( schemaElement, annotated );
		}
		else
		{
			// Annotated output nests the definition first and then tags the ref with the
			// referenced namespace under the map prefix.
			resolved.writeSchema( group, annotated );

			String prefix = DomUtils.getPrefix( group, SchemaProperties.getTmeMap(), "map" );
			DomUtils.setAttribute( group, prefix, "namespace", resolved.getNamespace() );
		}
	}
	
	
	public void setSchema( Schema schema )
	{
		// Resolves before the switch and, if the new schema cannot find refQName, registers the
		// resolved group there so later lookups succeed; the base setSchema runs last.
		resolveReference( true );
		
		try { schema.getNamespaces().getItem( refQName, Group.class ); }
		catch( SchemaException e )
		{
			schema.getNamespaces().addItem( reffedGroup );
		}
		
		super.setSchema( schema );
	}
	
	public void writeJava( JavaSource source )
		throws SchemaException
	{
		getReference().writeJava( source );
	}

	public SchemaAttribute getSchemaAttribute( String name )
	  throws SchemaException
	{
		// Fails with SchemaException when the reference cannot be resolved rather than returning
		// null.
		return getReference().getSchemaAttribute( name );
	}
	
	public void setReference( Group group )
	{
		reffedGroup = group;
	}
	
	public void setRefQName( String qName )
	{
		// The entry's own name becomes the referenced local name, while refQName keeps the full
		// form for lookups.
		String[] parts = getQNameParts( qName );
		name = parts[1];
		refQName = qName;
	}

	private synchronized Group resolveReference( boolean log )
	{
		if( reffedGroup != null )
			return reffedGroup;
		
		try 
		{ 
			reffedGroup = (Group) namespaces.getItem( refQName, Group.class );
		}
		catch( SchemaException exception ) 
		{
			if( log && Log.isLogging( IEXMLLoggingConstants.SCHEMA_EVENT ) )
				Log.log( IEXMLLoggingConstants.SCHEMA_EVENT, "exception resolving attribute group reference.", exception );
		}
		
		// Returns null when the lookup fails; getReference reports that as a SchemaException.
		return reffedGroup;
	}
	
	private Group getReference()
		throws SchemaException
	{
		Group group = resolveReference( true );
		if( group == null )
			throw new SchemaException( "could not resolve group reference " + refQName );
		return group;
	}
	
	public void forceResolution()
	{
		// Resolves without logging and ignores any failure; after one success the stored group is
		// simply returned.
		try { resolveReference( false ); }
		catch( Exception e ) {}
	}
	
	public void addDependencies( Vector dependencies )
		throws SchemaException
	{
		// resolveReference catches lookup failures itself, so no handling is needed here; an
		// unresolved reference contributes no dependencies.
		resolveReference( false );
		if( reffedGroup != null )
			reffedGroup.addDependencies( dependencies );
	}
	
	public void readObject( Type contextType, IReader reader, Value value )
		throws IOException
	{
		// Reading and writing need a resolved group and fail through getReference when there is
		// none.
		getReference().readObject( contextType, reader, value );
	}
	
	public void writeObject( Type type, IWriter writer, Object object )
		throws IOException
	{
		getReference().writeObject( type, writer, object );
	}

}
