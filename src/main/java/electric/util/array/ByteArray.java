/*
 * Holds a window of length bytes starting at offset into the array it is given; the one-argument
 * constructor covers the whole array.
 */
package electric.util.array;

/**
 * a range of a byte array.
 */
public final class ByteArray
{
  public byte[] bytes;
  public int offset;
  public int length;

  public ByteArray( byte[] bytes )
  {
    this( bytes, 0, bytes.length );
  }

  public ByteArray( byte[] bytes, int offset, int length )
  {
    this.bytes = bytes;
    this.offset = offset;
    this.length = length;
  }
}
