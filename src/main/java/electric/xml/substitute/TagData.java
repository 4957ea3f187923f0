package electric.xml.substitute;

import java.util.Hashtable;

/**
 * a table of short codes that stand for tag names when optimized messages are written.
 */
public class TagData
{
	/** tag name to code */
	protected Hashtable codes = new Hashtable();

	/**
	 * returns the code for a tag name, or null if it has none.
	 */
	public String getCode( String name )
	{
		return name == null ? null : (String) codes.get( name );
	}
}
