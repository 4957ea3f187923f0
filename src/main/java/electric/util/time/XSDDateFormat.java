package electric.util.time;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.string.Strings;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * xsd forms of date are represented in ISO8601 format.  although this format is sufficient
 * for date interchange will all languages, there is a lack of agreement on formating in
 * java.text.SimpleDateFormat and before that java.util.Date. this class attempts to tame
 * the beast by providing a comprehensive date formatter which is expressly compliant with
 * xsd:date, xsd:time and xsd:dateTime formats as defined in the xsd schema specification
 * http://www.w3.org/TR/xmlschema-2/.
 */
public class XSDDateFormat implements ILoggingConstants
{
	/**
	 * Shared across calls, while each call builds its own SimpleDateFormat, so no formatter
	 * instance is shared between threads.
	 */
	private static final TimeZone timeZoneGMT = TimeZone.getTimeZone( "GMT" );
	
	/**
	 * converts a Date to an xsd date string
	 */
	public String format( Date date )
	{
		SimpleDateFormat dateFormat = null;
		// note that 'z' results in GMT in the case of time zone 0, so we need to
		// explicitly strip and insert 'Z'
		dateFormat = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss.SSSz" );
		dateFormat.setTimeZone( timeZoneGMT );
		String dateTime = dateFormat.format( date );

		if ( dateTime.endsWith( "GMT" ) )
		{
			// SimpleDateFormat writes "GMT" for a zero offset, so the suffix becomes the xsd 'Z'.
			// Because the formatter is pinned to GMT above, this branch is the one normally taken.
			return Strings.replace( dateTime, "GMT", "Z" );
		}
		else
		{
			return Strings.replace( dateTime, "GMT", "" );
		}
	}

	/**
	 * converts an xsd date to a java Date
	 */
	public Date parse( String text )
	{
		SimpleDateFormat formatter = null;
		// A null text throws NullPointerException here. Text without two colons returns null
		// rather than throwing.
		text = text.trim();
    // the minimum we need to format a date
		if ( text.indexOf( ':' ) == -1 )
		{
			return null;
		}

    int index = text.indexOf( ':' );
		int nextIndex = text.indexOf( ':', index + 1 );
    if ( nextIndex == -1 )
    {
      return null;
    }

    // start looking for the time zone after the minutes/seconds
		int tzindex = nextIndex + 1;

		boolean precision = false;
    
		// skip the digits of the seconds
		while ( tzindex < text.length() - 1 && Character.isDigit( text.charAt( tzindex ) ) )
		{
			tzindex++;
		}
		if ( text.charAt( tzindex ) == '.' )
		{
			
			precision = true;
			String subString = text.substring( tzindex, text.length() );
			int firstPLUS = subString.indexOf( "+" );
			//Handle the case where there's a + sign in the timezone
			if ( firstPLUS > 0 )
			{
				// Skip the '.' and up to three fraction digits, stopping at the '+' if it comes
				// sooner, so any extra digits up to the zone are cut below.
				tzindex += Math.min( 4, firstPLUS );
			}
			else if ( subString.lastIndexOf( "-" ) > 0 )
			{
				tzindex += Math.min( 4, subString.lastIndexOf( "-" ) );
			}                            
			else
			{
				// With no offset sign, skip the '.' and three fraction digits. For ".123Z" this
				// lands on 'Z'.
				tzindex += 4;
			}
      // remember the start of the time zone
			int start = tzindex;
      // advance past the time fractions
			while ( tzindex < text.length() && Character.isDigit( text.charAt( tzindex ) ) )
			{
				tzindex++;
			}
			// check to see if we went past the end of the string
			// if we did we need back up to the end of the string
			if ( tzindex > text.length() )
			{
				if ( text.charAt( text.length() - 1 ) == 'Z' )
				{
					tzindex = text.length() - 1;
				}
				// note: we check for "+" in case this is a positive number
				else if ( ( text.indexOf( "+" ) ) != -1 )
				{
					tzindex = text.indexOf( "+" );
				}
				// note: we start looking for "-" after ":" in case this is a negative number.
				else
				{
				   if (( text.indexOf( "-", text.indexOf( ":" ) ) ) != -1 )
					{
					   tzindex = ( text.indexOf( "-", text.indexOf( ":" ) ));
					}
					else
					{
						tzindex = text.length();
					}
				}
			}
			if ( tzindex > start )
			{
        if ( Log.isLogging( COMMENT_EVENT ) )

				{
					Log.log( COMMENT_EVENT, "Formatting date resulted in a loss of precision.  " +
					  "Date was " + text + ".  Precision lost was " + text.substring( start, tzindex ) + "." ); 
				}
        
				text = text.substring( 0, start ) + text.substring( tzindex );
				// This is the same as setting tzindex to start. After the cut, the zone suffix
				// begins at start.
				tzindex -= tzindex - start;
			}
		}
    // ignore all other time fractions without doing any logging
		else if ( Character.isDigit( text.charAt( tzindex ) ) )
		{
			tzindex++;
		}

		// A space separator such as "2001-01-01 10:00:00" is accepted and turned into the 'T' form
		// the patterns expect.
		if (( text.indexOf( 'T' ) == -1 ) && ( text.indexOf( ' ' ) != -1 ))
		{
			text = text.replace( ' ', 'T' );
		}

		TimeZone tz = null;
		// we are out of timezone info and in the no time zone scenario
    // so use Zulu for our time zone
		if ( tzindex == text.length() )
		{
			formatter = new SimpleDateFormat( precision ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss" );	
      formatter.setTimeZone( timeZoneGMT );
		  // Parsing with a ParsePosition returns null on failure instead of throwing.
		  return formatter.parse( text, new ParsePosition( 0 ));
		}
		else if ( text.charAt( tzindex ) == '-' || text.charAt( tzindex ) == '+' )
		{
			int indexOfColon = text.indexOf( ':', tzindex );
			if ( indexOfColon != -1 )
			{
				// This builds an id such as "GMT+05:30" from "+05:30". The two characters after
				// the colon are the zone minutes.
				tz = TimeZone.getTimeZone( "GMT" + text.substring( tzindex, ( indexOfColon + 3 ) ) );
			}
      // we will remove it from the date in order for SDF to do a proper conversion
			text = text.substring( 0, tzindex );
		}
		if ( tz != null )
		{
			formatter = new SimpleDateFormat( precision ? "yyyy-MM-dd'T'HH:mm:ss.SSS" : "yyyy-MM-dd'T'HH:mm:ss" );	
      formatter.setTimeZone( tz );
	    return formatter.parse( text, new ParsePosition( 0 ));
		}
		else if ( text.charAt( tzindex ) == 'Z' )
		{
      //Removes the trailing Z character, and replaces with Java Style timezone info
      // so a proper time conversion can take place
			text = text.substring( 0, tzindex ) + "GMT"; 
		}
		formatter = new SimpleDateFormat( precision ? "yyyy-MM-dd'T'HH:mm:ss.SSSz" : "yyyy-MM-dd'T'HH:mm:ssz" );
    formatter.setTimeZone( timeZoneGMT );
		return formatter.parse( text, new ParsePosition( 0 ));
	}
}
