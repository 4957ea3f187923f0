package electric.jaxm;

import electric.util.string.Strings;
import electric.xml.dom.DomUtils;

import javax.xml.soap.Name;

import org.w3c.dom.Element;

/**
 * an XML name: local name, prefix and namespace URI.
 */
final class NameImpl
	implements Name
{
	private final String localName;
	private final String prefix;
	private final String uri;

	NameImpl( String localName, String prefix, String uri )
	{
		this.localName = localName;
		this.prefix = prefix;
		this.uri = uri;
	}


	/**
	 * returns the name of a qualified name such as "soap:Server", its prefix resolved from the element
	 */
	static Name create( String qualifiedName, Element context )
	{
		if (qualifiedName == null)
			return null;

		String[] parts = Strings.getParts( qualifiedName );
		return new NameImpl( parts[ 1 ], parts[ 0 ], DomUtils.getNamespace( context, parts[ 0 ] == null ? "xmlns" : parts[ 0 ] ) );
	}


	public String getLocalName()
	{
		return localName;
	}


	public String getQualifiedName()
	{
		return prefix == null || prefix.length() == 0 ? localName : prefix + ":" + localName;
	}


	public String getPrefix()
	{
		return prefix;
	}


	public String getURI()
	{
		return uri;
	}


	public String toString()
	{
		return getQualifiedName();
	}
}
