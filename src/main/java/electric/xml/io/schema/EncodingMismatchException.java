package electric.xml.io.schema;

/**
 * thrown when a map file is read for an encoding style other than its own.
 */
public class EncodingMismatchException extends SchemaException
{
	public EncodingMismatchException( String message )
	{
		super( message );
	}
}
