/*
 * Checks that UUID produces distinct keys in grouped uppercase hex that can be rebuilt from the
 * ungrouped digits, and that Hex round-trips every byte value and rejects text that isn't hex.
 */
package electric.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class HexUUIDTest
{
  @Test
  public void uuidsAreDistinct()
  {
    UUID a = new UUID();
    UUID b = new UUID();
    assertNotEquals( a, b );
    assertTrue( a.getKey().matches( "[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}" ) );
    assertEquals( new UUID( a.getKey().replace( "-", "" ) ), a );
  }

  @Test
  public void hexRoundTripsBytes()
  {
    for ( int b = -128; b < 128; b++ )
    {
      // Masking with 0xFF maps -128..127 onto 0..255, and the lowercased text must parse back to
      // an equal Hex.
      Hex hex = new Hex( b & 0xFF );
      assertEquals( hex, new Hex( hex.toString().toLowerCase() ) );
      assertEquals( (byte)b, (byte)Integer.parseInt( hex.getValue(), 16 ) );
    }
    // A negative int keeps all 32 bits in its text, so -1 gives eight F digits.
    assertEquals( "FFFFFFFF", new Hex( -1 ).getValue() );
  }

  @Test( expected = NumberFormatException.class )
  public void hexRefusesOtherText()
  {
    new Hex( "12345678G" );
  }
}
