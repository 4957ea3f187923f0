package electric.util.match.regexp;

import java.util.Vector;
import java.util.regex.Pattern;

/**
 * matches a string against a list of regular expressions
 */
public final class REMatcher
{
	private Vector patterns = new Vector();

	public void addPattern( String pattern )
	{
		patterns.addElement( Pattern.compile( pattern ) );
	}

	/**
	 * @return true if some pattern matches the whole string
	 */
	public boolean matches( String string )
	{
		for( int i = 0; i < patterns.size(); i++ )
		{
			if( ( (Pattern)patterns.elementAt( i ) ).matcher( string ).matches() )
			{
				return true;
			}
		}

		return false;
	}
}
