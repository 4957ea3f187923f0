package electric.xml;

/**
 * thrown when an xml document is malformed; the message names the line and column.
 */
public class ParseException extends Exception
{
	public ParseException( String message, int line, int column )
	{
		super( message + " at line " + line + ", column " + column );
	}
}
