package electric.xml.io.mapping;

import electric.xml.dom.DomUtils;
import electric.xml.io.Mappings;
import electric.xml.io.schema.EncodingMismatchException;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * reads a map file into a Mappings. A map file holds schemas whose declarations are annotated
 * in the map namespace: map:package on a schema maps a java package to its target namespace,
 * map:class on a type maps a java class to the type's name, map:type names the type class that
 * does the mapping and map:dominant="false" makes the mapping give way to others. A type with
 * content is read as a schema; map:encodingStyle on the root limits the file to one encoding style.
 */
public class MapFileParser
{
	private static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	public MapFileParser()
	{
	}

	public void parse( Mappings mappings, Document document ) throws SchemaException
	{
		parse( mappings, document, null );
	}

	public void parse( Mappings mappings, Document document, String encodingStyle ) throws SchemaException
	{
		String map = SchemaProperties.getTmeMap();
		Element root = DomUtils.getRoot( document );
		if( encodingStyle == null )
			for( Node node = root.getFirstChild(); node != null; node = node.getNextSibling() )
				if( node instanceof Element && ((Element) node).hasAttributeNS( map, "package" ) )
					mappings.mapPackage( ((Element) node).getAttributeNS( map, "package" ), ((Element) node).getAttribute( "targetNamespace" ) );

		String declared = DomUtils.getAttributeValue( root, map, "encodingStyle" );
		if( declared != null && !declared.equals( encodingStyle ) )
			throw new EncodingMismatchException( "the map file is for encoding style " + declared );

		for( Node node = root.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( !(node instanceof Element) || !"schema".equals( node.getLocalName() ) )
				continue;

			Element schema = (Element) node.cloneNode( true );
			NamedNodeMap attributes = root.getAttributes();
			for( int i = 0; i < attributes.getLength(); i++ )
				if( XMLNS.equals( attributes.item( i ).getNamespaceURI() ) && !schema.hasAttribute( attributes.item( i ).getNodeName() ) )
					schema.setAttributeNS( attributes.item( i ).getNamespaceURI(), attributes.item( i ).getNodeName(), attributes.item( i ).getNodeValue() );
			String namespace = schema.getAttribute( "targetNamespace" );
			boolean content = false;
			for( Node child = schema.getFirstChild(); child != null; )
			{
				Node next = child.getNextSibling();
				if( child instanceof Element )
				{
					Element type = (Element) child;
					if( type.hasAttributeNS( map, "class" ) )
						mappings.mapClass( type.getAttributeNS( map, "class" ), namespace, type.getAttribute( "name" ),
							type.hasAttributeNS( map, "type" ) ? type.getAttributeNS( map, "type" ) : null,
							!"false".equals( type.getAttributeNS( map, "dominant" ) ), encodingStyle );

					if( type.hasAttributeNS( map, "type" ) || DomUtils.getFirstElement( type ) == null )
						schema.removeChild( type );
					else
						content = true;
				}
				child = next;
			}

			if( content )
				mappings.getNamespacesForEncoding( encodingStyle ).readSchema( schema );
		}
	}
}
