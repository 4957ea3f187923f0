/*
 * Abstract schema entry base that only passes its parent type to SchemaEntry.
 */
package electric.xml.io.schema.local;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaEntry;

public abstract class LocalSchemaEntry extends SchemaEntry
{
	public LocalSchemaEntry( Type parentType )
	{
		super( parentType );
	}
	
}
