package electric.util.lex;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.io.StringReader;

/**
 * A simple lexer over a stream of chars.
 */
public class Lex
{
  /**
   * readToPattern flag: read past the pattern too
   */
  private static final int CONSUME = 2;

  private final PushbackReader reader;

  public Lex( String text )
  {
    this( new StringReader( text ) );
  }

  protected Lex( Reader reader )
  {
    this.reader = new PushbackReader( reader, 64 );
  }

  /**
   * returns the next char, or -1 at the end
   */
  public int read() throws IOException
  {
    return reader.read();
  }

  public void skipWhitespace() throws IOException
  {
    int c;
    while ( ( c = reader.read() ) != -1 && Character.isWhitespace( (char)c ) )
    {}
    if ( c != -1 )
    {
      reader.unread( c );
    }
  }

  /**
   * reads the next char
   * @throws IOException if it isn't <code>expected</code>
   */
  public void readChar( int expected ) throws IOException
  {
    int c = reader.read();
    if ( c != expected )
    {
      throw new IOException( "expected '" + (char)expected + "' but found " + ( c == -1 ? "the end" : "'" + (char)c + "'" ) );
    }
  }

  /**
   * Returns the text up to the pattern. If flag 2 is set the pattern is read too, else it is
   * the next thing to read.
   * @throws IOException if the text ends before the pattern
   */
  public String readToPattern( String pattern, int flags ) throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    while ( buffer.length() < pattern.length() || !buffer.substring( buffer.length() - pattern.length() ).equals( pattern ) )
    {
      int c = reader.read();
      if ( c == -1 )
      {
        throw new IOException( "missing " + pattern );
      }
      buffer.append( (char)c );
    }
    buffer.setLength( buffer.length() - pattern.length() );
    if ( ( flags & CONSUME ) == 0 )
    {
      reader.unread( pattern.toCharArray() );
    }
    return buffer.toString();
  }
}
