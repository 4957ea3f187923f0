/*
 * evaluates a compiled expression against a parent or an element, answering one or all matching
 * elements or attributes.
 */
package electric.xml;

/**
 * a compiled xpath expression.
 */
public interface IXPath
{
	Element getElement( Parent parent ) throws XPathException;

	Elements getElements( Parent parent ) throws XPathException;

	Attribute getAttribute( Element element ) throws XPathException;

	Attributes getAttributes( Element element ) throws XPathException;
}
