/*
 * represents an element whose name is kept as a prefix and a local name, with a namespace that is
 * either set explicitly or resolved from xmlns attributes in scope. attributes, namespace
 * declarations included, sit in their own NodeList, and put links each one back to this element.
 * getPrefix finds a prefix bound to a namespace or declares one on the topmost element, and write
 * adds any xmlns attributes that the element's and attributes' prefixes need when the start tag is
 * written.
 */
package electric.xml;

import electric.util.named.IQNamed;
import electric.util.string.Strings;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Hashtable;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.TypeInfo;

/**
 * an element with its attributes; namespace declarations are kept as xmlns attributes.
 * the namespace of an element with no namespace of its own follows from its prefix in scope.
 */
public class Element extends Parent implements org.w3c.dom.Element, IQNamed, IDOMConstants
{
	String name;
	/**
	 * null when the name has no prefix.
	 */
	String prefix;
	/**
	 * null means resolve it through the prefix, or through the default namespace when there is no
	 * prefix.
	 */
	String namespace;
	/**
	 * holds Attribute nodes only, xmlns declarations among them; the loops below cast each node to
	 * Attribute.
	 */
	NodeList attributes = new NodeList();

	public Element()
	{
	}

	/**
	 * @param name the name, with or without a prefix
	 */
	public Element( String name )
	{
		setName( name );
	}

	/**
	 * @return [0] the prefix or null, [1] the local name
	 */
	public static String[] getParts( String qname )
	{
		return Strings.getParts( qname );
	}

	public void setName( String name )
	{
		// "soap:Body" gives prefix "soap" and name "Body"; "Body" gives a null prefix.
		String parts[] = getParts( name );
		prefix = parts[ 0 ];
		this.name = parts[ 1 ];
	}

	/**
	 * @return the local name
	 */
	public String getName()
	{
		return name;
	}

	public String getNamespace()
	{
		// with no explicit namespace, an unprefixed element resolves "xmlns", the default
		// namespace; "a:x" under xmlns:a="urn:a" gives "urn:a".
		return (namespace != null ? namespace : getNamespace( prefix == null ? "xmlns" : prefix ));
	}

	/**
	 * @param namespace the namespace, or null for any
	 */
	public boolean hasName( String namespace, String name )
	{
		// name must be non-null; a null namespace matches an element in any namespace.
		return name.equals( this.name ) && (namespace == null || namespace.equals( getNamespace() ));
	}

	/**
	 * @return the text of the text children, or null when there is none
	 */
	public String getString()
	{
		StringBuilder string = null;
		for( Node node = children.first; node != null; node = node.next )
		{
			if( node instanceof Text )
			{
				// the builder is made only at the first Text child, so an element without Text
				// children answers null.
				string = (string == null ? new StringBuilder() : string).append( ((Text) node).getString() );
			}
		}

		return (string == null ? null : string.toString());
	}

	/**
	 * replace the text children with the text.
	 */
	public void setText( String text )
	{
		for( Node node = children.first, next; node != null; node = next )
		{
			// next is read before the node is removed, so the walk carries on from the list rather
			// than from a detached node.
			next = node.next;
			if( node instanceof Text )
			{
				node.remove();
			}
		}

		// the new text goes after all remaining children, not where the old text was.
		addText( text );
	}

	public void addText( String text )
	{
		addChild( new Text( text ) );
	}

	public void addText( Text text )
	{
		addChild( text );
	}

	/**
	 * add the attribute, replacing one with the same name.
	 */
	public void setAttribute( Attribute attribute )
	{
		// matched by qualified name only, so "a:x" and "x" count as different attributes whatever
		// their namespaces.
		put( (Attribute) getAttributeNode( attribute.getNodeName() ), attribute );
	}

	/**
	 * put the attribute in place of the old one, or last when there is none.
	 */
	private void put( Attribute old, Attribute attribute )
	{
		// a new attribute goes last; an old one is swapped in place; when old is the same node
		// nothing moves.
		if( old == null )
		{
			attributes.append( attribute );
		}
		else if( old != attribute )
		{
			attributes.replace( old, attribute );
		}

		// set in every case, including re-setting the same node, so the attribute always points
		// back to this element.
		attribute.parent = this;
	}

	/**
	 * @return the value of the attribute with that qualified name, or null
	 */
	public String getAttributeValue( String name )
	{
		Attr attribute = getAttributeNode( name );
		return (attribute == null ? null : attribute.getValue());
	}

	/**
	 * @return the attributes, without the namespace declarations
	 */
	public Attributes getAttributeObjects()
	{
		NodeList selected = new NodeList();
		for( Node node = attributes.first; node != null; node = node.next )
		{
			if( !((Attribute) node).isNamespace() )
			{
				// a node lives in at most one NodeList, so each attribute is wrapped in a
				// Selection instead of being appended, which would pull it out of this element.
				selected.append( new Selection( node ) );
			}
		}

		return new Attributes( selected );
	}

	/**
	 * @return the namespaces declared here, by prefix; the default namespace is under "xmlns"
	 */
	public Dictionary getNamespaces()
	{
		Hashtable namespaces = new Hashtable();
		for( Node node = attributes.first; node != null; node = node.next )
		{
			Attribute attribute = (Attribute) node;
			if( attribute.isNamespace() )
			{
				// keyed by the attribute's local name: xmlns:a="urn:a" is stored under "a", and a
				// plain xmlns attribute under "xmlns".
				namespaces.put( attribute.name, attribute.value );
			}
		}

		return namespaces;
	}

	/**
	 * the prefix for the namespace, "" for the default namespace; when none is in scope,
	 * the preferred prefix, one the document expects or a new one is declared on the topmost element.
	 */
	public String getPrefix( String namespace, String preferredPrefix )
	{
		if( namespace == null )
		{
			return null;
		}

		String defaultNamespace = getNamespace( "xmlns" );
		// with no default namespace in scope, "" is taken as the default, so the empty namespace
		// also answers "".
		if( namespace.equals( defaultNamespace == null ? "" : defaultNamespace ) )
		{
			return "";
		}

		String prefix = lookupPrefix( namespace );
		if( prefix != null )
		{
			return prefix;
		}

		Document document = getDocument();
		// the document's expected prefix is consulted only when the caller gave no preferred one.
		prefix = (preferredPrefix == null && document != null ? document.getPotentialPrefix( namespace ) : preferredPrefix);
		// the loop tries n0, n1 and so on while there is no prefix or the prefix is bound to
		// another namespace; a preferred "p" already bound elsewhere is also replaced by n0, or n1
		// when n0 is taken as well.
		for( int i = 0; prefix == null || (getNamespace( prefix ) != null && !namespace.equals( getNamespace( prefix ) )); i++ )
		{
			prefix = "n" + i;
		}

		Child root = this;
		// climbs while the parent is an element, so the declaration lands on the topmost element
		// and is in scope for the whole tree below it.
		while( root.getParent() instanceof Element )
		{
			root = root.getParent();
		}

		((Element) root).setAttributeNS( XMLNS_NAMESPACE, "xmlns:" + prefix, namespace );
		return prefix;
	}

	public String getNamespace( String prefix )
	{
		return getNamespace( prefix, true );
	}

	/**
	 * @param self true to count the binding of this element's own prefix to its namespace
	 */
	private String getNamespace( String prefix, boolean self )
	{
		// "xml" is fixed; any other prefix must be non-null, since its length is read, and ""
		// means the default namespace.
		if( "xml".equals( prefix ) )
		{
			return XML_NAMESPACE;
		}

		String key = (prefix.length() == 0 ? "xmlns" : prefix);
		for( Node node = attributes.first; node != null; node = node.next )
		{
			Attribute attribute = (Attribute) node;
			if( attribute.isNamespace() && attribute.name.equals( key ) )
			{
				// a declaration with an empty value answers null, so a nested xmlns="" removes the
				// default namespace.
				return (attribute.value.length() == 0 ? null : attribute.value);
			}
		}

		// without the self flag, write could never declare the element's own namespace, because
		// its explicit namespace would always look bound already.
		if( self && namespace != null && key.equals( this.prefix == null ? "xmlns" : this.prefix ) )
		{
			return namespace;
		}

		// a prefix not settled here is looked up through the inherited getNamespace.
		return super.getNamespace( prefix );
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.writeIndent();
		writer.write( '<' );
		writer.write( getTagName() );
		// records what this start tag has declared, so each prefix is written at most once per
		// element.
		Hashtable declared = new Hashtable();
		// false here, so the element's own explicit namespace counts only when an ancestor or an
		// xmlns attribute really declares it.
		declare( writer, declared, prefix, namespace, false );
		for( Node node = attributes.first; node != null; node = node.next )
		{
			Attribute attribute = (Attribute) node;
			// unprefixed attributes need no declaration, and "xml" is predefined, so neither is
			// checked.
			if( !attribute.isNamespace() && attribute.prefix != null && !"xml".equals( attribute.prefix ) )
			{
				declare( writer, declared, attribute.prefix, attribute.namespace, true );
			}
		}

		// every stored attribute, xmlns ones included, is written after the declarations made
		// above.
		for( Node node = attributes.first; node != null; node = node.next )
		{
			((Attribute) node).write( writer );
		}

		// an element with no children is closed as "/>".
		if( children.isEmpty() )
		{
			writer.write( "/>" );
			return;
		}

		writer.write( '>' );
		boolean block = false;
		writer.level++;
		for( Node node = children.first; node != null; node = node.next )
		{
			// any non-Text child puts the end tag on its own indented line, while text-only
			// content keeps it right after the text.
			block |= !(node instanceof Text);
			((Child) node).write( writer );
		}

		writer.level--;
		if( block )
		{
			writer.writeIndent();
		}

		writer.write( "</" );
		writer.write( getTagName() );
		writer.write( '>' );
	}

	/**
	 * write a declaration of the namespace once when the prefix does not stand for it here.
	 */
	private void declare( NodeWriter writer, Hashtable declared, String prefix, String namespace, boolean self ) throws IOException
	{
		String key = (prefix == null ? "xmlns" : prefix);
		// a null namespace declares nothing; for prefix "a" and namespace "urn:a" this writes
		// xmlns:a="urn:a", and for no prefix it writes xmlns="urn:a".
		if( namespace != null && !declared.containsKey( key ) && !namespace.equals( getNamespace( key, self ) ) )
		{
			declared.put( key, namespace );
			new Attribute( prefix == null ? "xmlns" : "xmlns:" + prefix, namespace ).write( writer );
		}
	}

	// DOM Element Methods //////////////////////////////////////////////////////////

	public String getTagName()
	{
		return (prefix == null ? name : prefix + ":" + name);
	}

	public String getAttribute( String name )
	{
		String value = getAttributeValue( name );
		// a missing attribute gives "" here, as dom requires, where getAttributeValue gives null.
		return (value == null ? "" : value);
	}

	public void setAttribute( String name, String value )
	{
		Attr attribute = getAttributeNode( name );
		if( attribute == null )
		{
			setAttribute( new Attribute( name, value ) );
		}
		else
		{
			// an existing attribute keeps its node and its position; only the value changes.
			attribute.setValue( value );
		}
	}

	public void removeAttribute( String name )
	{
		Attr attribute = getAttributeNode( name );
		if( attribute != null )
		{
			((Attribute) attribute).remove();
		}
	}

	public Attr getAttributeNode( String name )
	{
		for( Node node = attributes.first; node != null; node = node.next )
		{
			// compares qualified names, so "x" does not find "a:x".
			if( node.getNodeName().equals( name ) )
			{
				return (Attr) node;
			}
		}

		return null;
	}

	public Attr setAttributeNode( Attr attribute )
	{
		Attr old = getAttributeNode( attribute.getName() );
		setAttribute( attach( attribute ) );
		// null when the same node was set again, otherwise the replaced node, or null when there
		// was none.
		return (old == attribute ? null : old);
	}

	public Attr removeAttributeNode( Attr attribute )
	{
		// only an attribute owned by this element can be removed; any other throws NOT_FOUND_ERR.
		if( attribute.getOwnerElement() != this )
		{
			throw error( DOMException.NOT_FOUND_ERR, attribute.getName() + " is no attribute of " + getTagName() );
		}

		((Attribute) attribute).remove();
		return attribute;
	}

	public org.w3c.dom.NodeList getElementsByTagName( String name )
	{
		NodeList nodes = new NodeList();
		collect( null, name, nodes );
		return nodes;
	}

	public String getAttributeNS( String namespace, String name )
	{
		Attr attribute = getAttributeNodeNS( namespace, name );
		return (attribute == null ? "" : attribute.getValue());
	}

	public void setAttributeNS( String namespace, String qname, String value )
	{
		String parts[] = getParts( qname );
		// looked up by namespace and local name; a match keeps its namespace and takes the new
		// prefix and value.
		Attribute attribute = (Attribute) getAttributeNodeNS( namespace, parts[ 1 ] );
		if( attribute == null )
		{
			attribute = new Attribute( qname, value );
			attribute.namespace = namespace;
			setAttributeNodeNS( attribute );
		}
		else
		{
			attribute.prefix = parts[ 0 ];
			attribute.setValue( value );
		}
	}

	public void removeAttributeNS( String namespace, String name )
	{
		Attr attribute = getAttributeNodeNS( namespace, name );
		if( attribute != null )
		{
			((Attribute) attribute).remove();
		}
	}

	public Attr getAttributeNodeNS( String namespace, String name )
	{
		for( Node node = attributes.first; node != null; node = node.next )
		{
			Attribute attribute = (Attribute) node;
			String attributeNamespace = attribute.getNamespace();
			// a null or empty namespace matches only attributes without a namespace.
			if( attribute.name.equals( name ) && (namespace == null || namespace.length() == 0 ? attributeNamespace == null : namespace.equals( attributeNamespace )) )
			{
				return attribute;
			}
		}

		return null;
	}

	public Attr setAttributeNodeNS( Attr attribute )
	{
		Attribute old = (Attribute) getAttributeNodeNS( attribute.getNamespaceURI(), attribute.getLocalName() );
		put( old, attach( attribute ) );
		// put swaps the match found by namespace and local name, or appends when there is none.
		return (old == attribute ? null : old);
	}

	public org.w3c.dom.NodeList getElementsByTagNameNS( String namespace, String name )
	{
		NodeList nodes = new NodeList();
		collect( namespace == null ? "" : namespace, name, nodes );
		return nodes;
	}

	public boolean hasAttribute( String name )
	{
		return getAttributeNode( name ) != null;
	}

	public boolean hasAttributeNS( String namespace, String name )
	{
		return getAttributeNodeNS( namespace, name ) != null;
	}

	public TypeInfo getSchemaTypeInfo()
	{
		return null;
	}

	public void setIdAttribute( String name, boolean isId )
	{
	}

	public void setIdAttributeNS( String namespace, String name, boolean isId )
	{
	}

	public void setIdAttributeNode( Attr attribute, boolean isId )
	{
	}

	/**
	 * @return the attribute, unless it is foreign or belongs to another element
	 */
	private Attribute attach( Attr attribute )
	{
		// foreign attributes throw WRONG_DOCUMENT_ERR and must be imported first; an attribute
		// owned by another element throws INUSE_ATTRIBUTE_ERR and must be removed there first.
		if( !(attribute instanceof Attribute) )
		{
			throw error( DOMException.WRONG_DOCUMENT_ERR, "import " + attribute.getName() + " first" );
		}

		if( attribute.getOwnerElement() != null && attribute.getOwnerElement() != this )
		{
			throw error( DOMException.INUSE_ATTRIBUTE_ERR, attribute.getName() + " belongs to " + attribute.getOwnerElement().getTagName() );
		}

		return (Attribute) attribute;
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeName()
	{
		return getTagName();
	}

	public short getNodeType()
	{
		return ELEMENT_NODE;
	}

	public org.w3c.dom.NamedNodeMap getAttributes()
	{
		return attributes;
	}

	public boolean hasAttributes()
	{
		return !attributes.isEmpty();
	}

	public String getNamespaceURI()
	{
		return getNamespace();
	}

	public String getPrefix()
	{
		return prefix;
	}

	public void setPrefix( String prefix )
	{
		// the resolved namespace is pinned before the prefix changes, so the element stays in its
		// namespace instead of resolving the new prefix.
		this.namespace = getNamespace();
		this.prefix = prefix;
	}

	public String getLocalName()
	{
		return name;
	}

	public String lookupNamespaceURI( String prefix )
	{
		// a null prefix asks for the default namespace.
		return getNamespace( prefix == null ? "xmlns" : prefix );
	}

	/**
	 * @return a prefix declared in scope for the namespace, or null
	 */
	public String lookupPrefix( String namespace )
	{
		// walks up through element ancestors, trying first each one's own prefix and then its
		// xmlns:p declarations; namespace must be non-null. unprefixed xmlns declarations are
		// never matched, so the default namespace alone gives null.
		for( Parent parent = this; parent instanceof Element; parent = parent.getParent() )
		{
			Element element = (Element) parent;
			// the prefix must still resolve to the namespace from this element, so a prefix
			// redeclared lower down for another namespace is passed over.
			if( element.prefix != null && namespace.equals( element.namespace ) && namespace.equals( getNamespace( element.prefix ) ) )
			{
				return element.prefix;
			}

			for( Node node = element.attributes.first; node != null; node = node.next )
			{
				Attribute attribute = (Attribute) node;
				if( "xmlns".equals( attribute.prefix ) && attribute.value.equals( namespace ) && namespace.equals( getNamespace( attribute.name ) ) )
				{
					return attribute.name;
				}
			}
		}

		return null;
	}
}
