/*
 * Checks the XSD date format from the formatter factory: output in UTC with milliseconds, and
 * parsing of offsets, a space separator, extra fraction digits and malformed text.
 */
package electric.util.time;

import static org.junit.Assert.*;

import java.util.Date;

import org.junit.Test;

public class XSDDateFormatTest
{
  private final XSDDateFormat format = XSDFormatterFactory.INSTANCE.getDateFormatter();

  @Test
  public void roundTripsADate()
  {
    Date date = new Date( 1054804245123L );
    String text = format.format( date );
    assertEquals( "2003-06-05T09:10:45.123Z", text );
    assertEquals( date, format.parse( text ) );
    // The +05:30 offset is subtracted, so 14:40:45 local becomes 09:10:45 UTC, the same instant
    // without milliseconds.
    assertEquals( new Date( 1054804245000L ), format.parse( "2003-06-05T14:40:45+05:30" ) );
    assertEquals( new Date( 1054804245000L ), format.parse( "2003-06-05 09:10:45" ) );
    // Only the first three fraction digits count here, so .123456 gives back the .123 instant.
    assertEquals( date, format.parse( "2003-06-05T14:40:45.123456+05:30" ) );
  }

  @Test
  public void refusesAMalformedDate()
  {
    // Unparseable text returns null instead of throwing.
    assertNull( format.parse( "June 5th 2003" ) );
    assertNull( format.parse( "2003-ab-05T09:10:45Z" ) );
  }
}
