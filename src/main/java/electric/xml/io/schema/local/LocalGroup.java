/*
 * Model group whose constructor only hands its parent type to Group.
 */
package electric.xml.io.schema.local;

import electric.xml.io.Type;
import electric.xml.io.model.Group;

public class LocalGroup extends Group
{
	public LocalGroup( Type parentType )
	{
		super( parentType );
	}
}
