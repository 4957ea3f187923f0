package electric.util.encoding;

import java.nio.charset.StandardCharsets;

/**
 * byte forms of strings.
 */
public final class StringEncodings
{
  private StringEncodings()
  {}

  /**
   * returns the bytes of a protocol line (headers, status), one byte per char as ISO-8859-1
   */
  public static byte[] toProtocolEncoding( String string )
  {
    return string.getBytes( StandardCharsets.ISO_8859_1 );
  }
}
