package electric.util.io;

import electric.util.log.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Static stream helpers.
 */
public final class Streams
{
  private Streams()
  {}

  /**
   * Reads a line ended by LF or CRLF, one char per byte, without the line end. Returns null
   * at the end of the stream if nothing was read.
   */
  public static String readLine( InputStream input ) throws IOException
  {
    StringBuffer buffer = new StringBuffer();
    int c;
    while ( ( c = input.read() ) != -1 && c != '\n' )
    {
      buffer.append( (char)c );
    }
    if ( c == -1 && buffer.length() == 0 )
    {
      return null;
    }
    int length = buffer.length();
    if ( length > 0 && buffer.charAt( length - 1 ) == '\r' )
    {
      buffer.setLength( length - 1 );
    }
    return buffer.toString();
  }

  /**
   * reads until <code>length</code> bytes are read or the stream ends; returns the count read
   */
  public static int readUpTo( InputStream input, byte[] bytes, int offset, int length ) throws IOException
  {
    int total = 0;
    while ( total < length )
    {
      int count = input.read( bytes, offset + total, length - total );
      if ( count == -1 )
      {
        break;
      }
      total += count;
    }
    return total;
  }

  public static byte[] readFully( InputStream input ) throws IOException
  {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    copy( input, output, -1, 4096 );
    return output.toByteArray();
  }

  /**
   * copies <code>length</code> bytes, or up to the end of the stream if length is negative
   */
  public static void copy( InputStream input, OutputStream output, int length, int bufferSize ) throws IOException
  {
    copy( input, output, length, bufferSize, 0 );
  }

  /**
   * copies as above, stopping early if the stream ends, and logs each block copied under
   * the events of <code>logMask</code>
   */
  public static void copy( InputStream input, OutputStream output, int length, int bufferSize, long logMask )
    throws IOException
  {
    byte[] buffer = new byte[ bufferSize ];
    int remaining = length;
    while ( length < 0 || remaining > 0 )
    {
      int count = input.read( buffer, 0, length < 0 ? bufferSize : Math.min( bufferSize, remaining ) );
      if ( count == -1 )
      {
        break;
      }
      if ( logMask != 0 && Log.isLogging( logMask ) )
      {
        Log.log( logMask, new String( buffer, 0, count ) );
      }
      output.write( buffer, 0, count );
      remaining -= count;
    }
    output.flush();
  }

  public static Writer getWriter( File file, String encoding ) throws IOException
  {
    return new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file ), encoding ) );
  }
}
