package electric.xml;

/**
 * namespaces reserved by the xml and xml namespaces recommendations.
 */
public interface IDOMConstants
{
	String XML_NAMESPACE = "http://www.w3.org/XML/1998/namespace";
	String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";
}
