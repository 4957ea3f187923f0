package electric.xml;

/**
 * maps namespace prefixes to namespaces.
 */
public interface INamespaceContext
{
	String getNamespace( String prefix );

	void setNamespace( String prefix, String namespace );
}
