package electric.xml.io.schema;

import java.io.IOException;

/**
 * thrown when a schema or a value does not fit the type mapping.
 */
public class SchemaException extends IOException
{
	public SchemaException( String message )
	{
		super( message );
	}
}
