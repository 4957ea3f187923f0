/*
 * builds IXPath objects from an expression and a context for its prefixes, either fresh or through
 * a cache.
 */
package electric.xml;

/**
 * creates xpath expressions.
 */
public interface IXPathFactory
{
	IXPath newXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException;

	IXPath newCachedXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException;

	int getImplementationLevel();
}
