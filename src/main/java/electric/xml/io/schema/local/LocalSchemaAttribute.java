/*
 * Schema attribute whose constructor only hands its parent type to SchemaAttribute and adds
 * nothing else.
 */
package electric.xml.io.schema.local;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaAttribute;

public class LocalSchemaAttribute extends SchemaAttribute
{
	public LocalSchemaAttribute( Type parentType )
	{
		super( parentType );
	}
	
}
