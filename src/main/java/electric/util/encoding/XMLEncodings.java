package electric.util.encoding;

import java.nio.charset.Charset;

/**
 * Maps between java encoding names (e.g. "UTF8", "ISO8859_1") and the names xml uses
 * (e.g. "UTF-8", "ISO-8859-1"). An unknown name is returned unchanged.
 */
public final class XMLEncodings
{
  private XMLEncodings()
  {}

  public static String getXMLEncoding( String javaEncoding )
  {
    return canonical( javaEncoding );
  }

  public static String getJavaEncoding( String xmlEncoding )
  {
    return canonical( xmlEncoding );
  }

  private static String canonical( String encoding )
  {
    try
    {
      return Charset.forName( encoding ).name();
    }
    catch ( RuntimeException exception )
    {
      return encoding;
    }
  }
}
