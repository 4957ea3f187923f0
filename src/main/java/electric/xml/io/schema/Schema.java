package electric.xml.io.schema;

import electric.xml.dom.DomUtils;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.model.AttributeGroup;
import electric.xml.io.model.Group;
import electric.xml.io.schema.local.LocalSchemaElement;
import electric.xml.io.simple.AnyType;

import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * the schema of one target namespace: its form defaults, and the reading and writing of its
 * schema element.
 */
public class Schema
{
	private Namespaces namespaces;
	private String targetNamespace;
	private boolean qualifyElements;
	private boolean qualifyAttributes;
	private Type anchorType;

	public Schema( Namespaces namespaces, String targetNamespace )
	{
		this.namespaces = namespaces;
		this.targetNamespace = targetNamespace;
	}

	public Namespaces getNamespaces()
	{
		return namespaces;
	}

	public String getTargetNamespace()
	{
		return targetNamespace;
	}

	/**
	 * returns the XML schema namespace this schema is written in.
	 */
	public String getVersion()
	{
		return namespaces.getVersion();
	}

	public boolean getQualifyElements()
	{
		return qualifyElements;
	}

	public boolean getQualifyAttributes()
	{
		return qualifyAttributes;
	}

	/**
	 * the stand-in parent of the entries declared at the top of this schema.
	 */
	public synchronized Type getAnchorType()
	{
		if( anchorType == null )
		{
			anchorType = new AnyType();
			anchorType.initialize( namespaces, targetNamespace, null, null );
		}
		return anchorType;
	}

	/**
	 * finds the schema element for this namespace among the children of parent, or adds one;
	 * given an element inside a schema, it looks beside that schema.
	 */
	public Element writeSchema( Element parent ) throws SchemaException
	{
		for( Node node = parent; node instanceof Element; node = node.getParentNode() )
			if( "schema".equals( node.getLocalName() ) && getVersion().equals( node.getNamespaceURI() ) )
				parent = (Element) node.getParentNode();

		String tns = targetNamespace == null ? "" : targetNamespace;
		for( Node child = parent.getFirstChild(); child != null; child = child.getNextSibling() )
			if( child instanceof Element && "schema".equals( child.getLocalName() ) &&
				tns.equals( ((Element) child).getAttribute( "targetNamespace" ) ) )
				return (Element) child;

		String prefix = DomUtils.getPrefix( parent, getVersion(), "xsd" );
		Element schema = DomUtils.addElement( parent, prefix, "schema" );
		if( qualifyElements )
			DomUtils.setAttribute( schema, "elementFormDefault", "qualified" );
		if( qualifyAttributes )
			DomUtils.setAttribute( schema, "attributeFormDefault", "qualified" );
		if( tns.length() > 0 )
			DomUtils.setAttribute( schema, "targetNamespace", tns );
		return schema;
	}

	/**
	 * reads the declarations of a schema element. All named declarations are registered before
	 * any is read, so references may point forward.
	 */
	public void readSchema( Element schema ) throws SchemaException
	{
		qualifyElements = "qualified".equals( schema.getAttribute( "elementFormDefault" ) );
		qualifyAttributes = "qualified".equals( schema.getAttribute( "attributeFormDefault" ) );

		Vector entries = new Vector();
		Vector elements = new Vector();
		for( Node node = schema.getFirstChild(); node != null; node = node.getNextSibling() )
		{
			if( !(node instanceof Element) )
				continue;

			Element child = (Element) node;
			String kind = child.getLocalName();
			String name = child.getAttribute( "name" );
			Object entry;
			if( kind.equals( "complexType" ) || kind.equals( "simpleType" ) )
				entry = namespaces.newSchemaType( targetNamespace, name, child );
			else if( kind.equals( "element" ) )
				entry = new LocalSchemaElement( getAnchorType() );
			else if( kind.equals( "attribute" ) )
				entry = new SchemaAttribute( getAnchorType() );
			else if( kind.equals( "group" ) )
				entry = new Group( getAnchorType() );
			else if( kind.equals( "attributeGroup" ) )
				entry = new AttributeGroup( getAnchorType() );
			else
				continue;

			if( entry instanceof SchemaEntry )
			{
				((SchemaEntry) entry).setSchema( this );
				((SchemaEntry) entry).setName( name );
				namespaces.addItem( (SchemaEntry) entry );
			}
			entries.addElement( entry );
			elements.addElement( child );
		}

		for( int i = 0; i < entries.size(); i++ )
		{
			Object entry = entries.elementAt( i );
			Element element = (Element) elements.elementAt( i );
			if( entry instanceof Type )
				((Type) entry).readSchema( element );
			else
				((SchemaEntry) entry).readSchema( element );

			if( entry instanceof LocalSchemaElement )
				((LocalSchemaElement) entry).setQualify( true );
		}
	}

	/**
	 * adds an import of a namespace to the schema element that holds element, unless the
	 * namespace is the schema's own, the XML schema namespace or already imported.
	 */
	public static void appendImport( Element element, String namespace )
	{
		Node schema = element;
		while( schema != null && !"schema".equals( schema.getLocalName() ) )
			schema = schema.getParentNode();

		if( schema == null || namespace == null || namespace.length() == 0 ||
			namespace.equals( ((Element) schema).getAttribute( "targetNamespace" ) ) ||
			namespace.equals( schema.getNamespaceURI() ) )
			return;

		for( Node child = schema.getFirstChild(); child != null; child = child.getNextSibling() )
			if( child instanceof Element && "import".equals( child.getLocalName() ) &&
				namespace.equals( ((Element) child).getAttribute( "namespace" ) ) )
				return;

		Element imported = DomUtils.insertElement( (Element) schema, schema.getNamespaceURI(), schema.getPrefix() == null ? "import" : schema.getPrefix() + ":import" );
		imported.setAttributeNS( null, "namespace", namespace );
	}
}
