/*
 * Stands in for an xsd attributeGroup reference: it stores the referenced qualified name and
 * forwards Java generation, attribute lookup, dependency collection and object reading and writing
 * to the group found under that name. resolveReference queries the namespaces on every call and
 * stores each hit in reffedAttributeGroup, so a failed lookup leaves the last resolved or set
 * group in place. Schema output writes a ref element and then either copies the referenced group
 * into its own schema or nests it, with map annotations, inside the ref.
 */
package electric.xml.io.schema.ref;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.model.AttributeGroup;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaAttribute;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Element;

public class ReffedAttributeGroup extends AttributeGroup
{
	/**
	 * Last group resolved or handed to setReference; setSchema registers it in the new schema, and
	 * lookups fall back to it on failure.
	 */
	private AttributeGroup reffedAttributeGroup = null;
	
	public ReffedAttributeGroup( Type parentType )
	{
		super( parentType );
	}
	
	public void writeSchema( Element element, boolean annotated )
		throws SchemaException
	{
		String xsdPrefix = DomUtils.getPrefix( element, SchemaProperties.getDefaultSchema(), "xsd" );
	
		Element attributeGroup = DomUtils.addElement( element, xsdPrefix, "attributeGroup" );
		
		writeReferencedSchema( element, attributeGroup, annotated );
	}
	
	private void writeReferencedSchema( Element element, Element attributeGroup, boolean annotated )
		throws SchemaException
	{
		// parts[0] is the namespace used for the import and the ref prefix, and parts[1] the local
		// name that the duplicate check below compares against.
		String[] parts = getQNameParts( refQName );
		appendImport( element, parts[0] );
		
		DomUtils.setAttribute( attributeGroup, "ref", DomUtils.getPrefixedQName( attributeGroup, parts[0], parts[1] ) );

		AttributeGroup resolved = getReference();
		
		
		if( !annotated )
		{
			// write the referenced attribute group into its own schema unless it is already there
			
			Element schemaElement = resolved.getSchema().writeSchema( (Element) element.getParentNode().getParentNode() );

			// The match is by name attribute alone among attributeGroup children in the default
			// xsd namespace.
			Elements elements = DomUtils.getElements( schemaElement, SchemaProperties.getDefaultSchema(), "attributeGroup" );
			while( elements.hasMoreElements() )
			{
				Element candidate = elements.next();
				String candidateName = DomUtils.getAttributeValue( candidate, "name" );
				if( parts[1].equals( candidateName ) )
					return;
			}
			
			resolved.writeSchema( schemaElement, annotated );
		}
		else
		{
			// Annotated output records the referenced namespace and its schema's form settings, as
			// the strings "true" or "false", on the ref element, then nests the full definition
			// inside it.
			String prefix = DomUtils.getPrefix( attributeGroup, SchemaProperties.getTmeMap(), "map" );
			DomUtils.setAttribute( attributeGroup, prefix, "namespace", resolved.getNamespace() );
			DomUtils.setAttribute( attributeGroup, prefix, "elementFormDefault", ""+resolved.getSchema().getQualifyElements() );
			DomUtils.setAttribute( attributeGroup, prefix, "attributeFormDefault", ""+resolved.getSchema().getQualifyAttributes() );
			
			resolved.writeSchema( attributeGroup, annotated );
		}
	}
	
	
	public void setSchema( Schema schema )
	{
		// Resolution runs against the current namespaces before the switch; if the new schema
		// cannot find refQName, the resolved group is added to its namespaces so later lookups
		// there succeed, and only then is the base setSchema called.
		resolveReference( true );
		
		try { schema.getNamespaces().getItem( refQName, AttributeGroup.class ); }
		catch( SchemaException e )
		{
			schema.getNamespaces().addItem( reffedAttributeGroup );
		}
		
		super.setSchema( schema );
	}
	
	public void writeJava( JavaSource source )
		throws SchemaException
	{
		getReference().writeJava( source );
	}

	public SchemaAttribute getSchemaAttribute( String name )
	{
		// Both lookups resolve afresh on each call, so a group added to the namespaces after this
		// reference was built is picked up.
		return resolveReference( true ).getSchemaAttribute( name );
	}
	
	public boolean hasAttributes()
	{
		return resolveReference( true ).hasAttributes();
	}

	public void setReference( AttributeGroup attributeGroup )
	{
		reffedAttributeGroup = attributeGroup;
	}
	
	public void setRefQName( String qName )
	{
		// The entry's own name becomes the referenced local name, while refQName keeps the full
		// form for lookups.
		String[] parts = getQNameParts( qName );
		name = parts[1];
		refQName = qName;
	}
	
	private AttributeGroup resolveReference( boolean log )
	{
		try { reffedAttributeGroup = (AttributeGroup) namespaces.getItem( refQName, AttributeGroup.class ); }
		catch( SchemaException exception ) 
		{
			if( log && Log.isLogging( IEXMLLoggingConstants.SCHEMA_EVENT ) )
				Log.log( IEXMLLoggingConstants.SCHEMA_EVENT, "exception resolving attribute group reference.", exception );
		}
		
		return reffedAttributeGroup;
	}
	
	/**
	 * Resolution yields null if the reference was never found; that is raised as a schema error.
	 */
	private AttributeGroup getReference()
		throws SchemaException
	{
		AttributeGroup group = resolveReference( true );
		if( group == null )
			throw new SchemaException( "could not resolve attribute group reference " + refQName );
		return group;
	}

	
	public void forceResolution()
	{
		// Resolves without logging and ignores any failure, leaving reffedAttributeGroup unchanged
		// when the name is not found.
		try { resolveReference( false ); }
		catch( Exception e ) {}
	}
	
	public void addDependencies( Vector dependencies )
		throws SchemaException
	{
		try { resolveReference( false ); }
		catch( Exception e ) {}
		// Dependencies are those of the referenced group; an unresolved reference adds none.
		if( reffedAttributeGroup != null )
			reffedAttributeGroup.addDependencies( dependencies );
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
