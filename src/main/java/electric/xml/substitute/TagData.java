package electric.xml.substitute;

import java.util.Hashtable;

/**
 * a table of short codes that stand for tag names when optimized messages are written and read.
 */
public class TagData
{
	/** tag name to code */
	protected Hashtable codes = new Hashtable();

	/** code to tag name */
	protected Hashtable tags = new Hashtable();

	/**
	 * returns the code for a tag name, or null if it has none.
	 */
	public String getCode( String name )
	{
		return name == null ? null : (String) codes.get( name );
	}

	/**
	 * returns the tag name of a code, or the code itself if it stands for none.
	 */
	public String getName( String code )
	{
		String name = code == null ? null : (String) tags.get( code );
		return name == null ? code : name;
	}
}
