package electric.xml;

/**
 * thrown when an xpath expression is malformed or cannot be evaluated.
 */
public class XPathException extends RuntimeException
{
	public XPathException( String message )
	{
		super( message );
	}
}
