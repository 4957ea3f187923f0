package electric.xml;

/**
 * thrown when a namespace prefix cannot be resolved.
 */
public class NamespaceException extends RuntimeException
{
	public NamespaceException( String message )
	{
		super( message );
	}
}
