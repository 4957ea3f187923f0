/*
 * Represents one attribute as a prefix, a local name and a string value. Its namespace is either
 * fixed, for xmlns declarations or after setPrefix, or looked up through the parent element on
 * each call. write emits a space, the qualified name and the escaped value in double quotes.
 */
package electric.xml;

import electric.util.named.IQNamed;

import java.io.IOException;

import org.w3c.dom.TypeInfo;

/**
 * an attribute of an element; xmlns and xmlns:prefix attributes declare namespaces.
 */
public class Attribute extends Child implements org.w3c.dom.Attr, IQNamed, IDOMConstants
{
	String name;
	String prefix;
	/**
	 * set only for namespace declarations or by setPrefix; otherwise it stays null, and
	 * getNamespace resolves the prefix through the parent.
	 */
	String namespace;
	String value;
	boolean raw;

	/**
	 * @param name the name, with or without a prefix
	 */
	public Attribute( String name, String value )
	{
		String parts[] = Element.getParts( name );
		this.prefix = parts[ 0 ];
		this.name = parts[ 1 ];
		this.value = value;
		// both "xmlns" and "xmlns:soap" count as declarations and are bound to the xmlns
		// namespace.
		if( isNamespace() )
		{
			namespace = XMLNS_NAMESPACE;
		}
	}

	/**
	 * a raw value is written as it is, without escaping.
	 */
	public void setRaw( boolean raw )
	{
		this.raw = raw;
	}

	/**
	 * @return the local name
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * @return the namespace; an unprefixed attribute has none
	 */
	public String getNamespace()
	{
		// an unprefixed attribute that is not a declaration returns null here, and a prefixed one
		// that is detached also ends with null below.
		if( namespace != null || prefix == null )
		{
			return namespace;
		}

		Parent parent = getParent();
		return (parent == null ? null : parent.getNamespace( prefix ));
	}

	boolean isNamespace()
	{
		return (prefix == null ? name.equals( "xmlns" ) : prefix.equals( "xmlns" ));
	}

	public void write( NodeWriter writer ) throws IOException
	{
		writer.write( ' ' );
		writer.write( getNodeName() );
		writer.write( "=\"" );
		// the raw flag decides whether the value is escaped.
		writer.writeEscaped( value, raw, true );
		writer.write( '"' );
	}

	// DOM Attr Methods /////////////////////////////////////////////////////////////

	public boolean getSpecified()
	{
		return true;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue( String value )
	{
		this.value = value;
	}

	public org.w3c.dom.Element getOwnerElement()
	{
		return (Element) getParent();
	}

	public TypeInfo getSchemaTypeInfo()
	{
		return null;
	}

	public boolean isId()
	{
		return false;
	}

	// DOM Node Methods /////////////////////////////////////////////////////////////

	public String getNodeName()
	{
		return (prefix == null ? name : prefix + ":" + name);
	}

	public String getNodeValue()
	{
		return value;
	}

	public void setNodeValue( String value )
	{
		this.value = value;
	}

	public short getNodeType()
	{
		return ATTRIBUTE_NODE;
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
		// the current namespace is captured before the prefix changes, so the attribute keeps the
		// namespace it had rather than looking up the new prefix.
		this.namespace = getNamespace();
		this.prefix = prefix;
	}

	public String getLocalName()
	{
		return name;
	}

	public org.w3c.dom.Node getParentNode()
	{
		// returns null for the parent and siblings, overriding Child, as the DOM requires of
		// attributes.
		return null;
	}

	public org.w3c.dom.Node getNextSibling()
	{
		return null;
	}

	public org.w3c.dom.Node getPreviousSibling()
	{
		return null;
	}
}
