/*
 * An element written as a ref to a top-level element. readSchema takes the name and the
 * occurrences from the reference. getNamespace and getType defer to the referenced declaration,
 * which is looked up in namespaces. writeSchema writes the ref, then writes the referenced
 * declaration into the schema of that declaration's own namespace.
 */
package electric.xml.io.schema.ref;

import electric.xml.dom.DomUtils;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.local.LocalSchemaElement;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * element given by a ref QName: it takes its name, namespace and type from the top-level
 * element it refers to, and its occurrences from the reference.
 */
public class ReffedSchemaElement extends LocalSchemaElement
{
	public ReffedSchemaElement( Type parentType )
	{
		super( parentType );
	}

	public String getNamespace()
	{
		// The namespace comes from the ref, not from the type that holds this element.
		return getQNameParts( refQName )[ 0 ];
	}

	public synchronized Type getType() throws SchemaException
	{
		if( type == null )
			type = ((SchemaElement) namespaces.getItem( refQName, SchemaElement.class )).getType();
		return type;
	}

	public void readSchema( Element schema ) throws SchemaException
	{
		refQName = DomUtils.getQName( schema, DomUtils.getAttributeValue( schema, "ref" ) );
		name = getQNameParts( refQName )[ 1 ];
		// Top-level elements are read as qualified, so a reference to one is qualified too.
		qualify = true;

		String min = DomUtils.getAttributeValue( schema, "minOccurs" );
		// A missing bound defaults to 1. "unbounded" becomes Integer.MAX_VALUE, which writeSchema
		// turns back into "unbounded".
		minOccurs = min == null ? 1 : Integer.parseInt( min );
		String max = DomUtils.getAttributeValue( schema, "maxOccurs" );
		if( max == null )
			maxOccurs = 1;
		else
			maxOccurs = max.equals( "unbounded" ) ? Integer.MAX_VALUE : Integer.parseInt( max );

		accessor = new UnboundAccessor( name, schema );
	}

	public void writeSchema( Element schema, boolean annotated ) throws SchemaException
	{
		appendImport( schema, getNamespace() );
		String xsdPrefix = DomUtils.getPrefix( schema, getSchema().getVersion(), "xsd" );
		Element element = DomUtils.addElement( schema, xsdPrefix, "element" );
		DomUtils.setAttribute( element, "ref", DomUtils.getPrefixedQName( element, getNamespace(), name ) );
		// A bound equal to 1 is left out, so minOccurs 0 with an unbounded maximum writes only
		// minOccurs="0" and maxOccurs="unbounded".
		if( minOccurs != 1 )
			DomUtils.setAttribute( element, "minOccurs", Integer.toString( minOccurs ) );
		if( maxOccurs != 1 )
			DomUtils.setAttribute( element, "maxOccurs", maxOccurs == Integer.MAX_VALUE ? "unbounded" : Integer.toString( maxOccurs ) );
		if( annotated )
			accessor.annotateSchema( element );

		// the referenced declaration goes into its own schema, once
		SchemaElement resolved = (SchemaElement) namespaces.getItem( refQName, SchemaElement.class );
		// Finds or adds the schema of the referenced namespace beside the enclosing schema. If an
		// element with the same name is already there, it is not written again, so repeated refs
		// add the declaration once.
		Element schemaElement = resolved.getSchema().writeSchema( schema );
		for( Node node = schemaElement.getFirstChild(); node != null; node = node.getNextSibling() )
			if( node instanceof Element && "element".equals( node.getLocalName() ) && name.equals( ((Element) node).getAttribute( "name" ) ) )
				return;
		resolved.writeSchema( schemaElement, annotated );
	}
}
