/*
 * Decodes an HTTP chunked body through ChunkedInputStream and checks that it stops right after the
 * trailer's blank line, leaving the bytes that follow unread in the underlying stream.
 */
package electric.util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ChunkedInputStreamTest
{
  @Test
  public void dechunksABody() throws Exception
  {
    // The extension after the semicolon is ignored, chunk sizes are hex (5 and 7 give "hello" and
    // ", world"), and the zero chunk plus the trailer header end the body.
    byte[] body = "5;x=y\r\nhello\r\n7\r\n, world\r\n0\r\nTrailer: t\r\n\r\nnext".getBytes( "ISO-8859-1" );
    ByteArrayInputStream input = new ByteArrayInputStream( body );
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    Streams.copy( new ChunkedInputStream( input ), output, -1, 3 );
    assertEquals( "hello, world", output.toString( "ISO-8859-1" ) );
    assertEquals( "next", Streams.readLine( input ) );
    assertNull( Streams.readLine( input ) );
  }
}
