/*
 * Attribute group whose constructor only hands its parent type to AttributeGroup.
 */
package electric.xml.io.schema.local;

import electric.xml.io.Type;
import electric.xml.io.model.AttributeGroup;

public class LocalAttributeGroup extends AttributeGroup
{
	public LocalAttributeGroup( Type parentType )
	{
		super( parentType );
	}
	
}
