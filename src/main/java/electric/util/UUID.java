/*
 * Makes identifiers of 32 random uppercase hex digits in an 8-4-4-4-12 dashed form, or rebuilds
 * that form from an undashed 32-character string. Equality and hashing compare the dashed key text
 * exactly, case included.
 */
package electric.util;

import java.util.Random;

public final class UUID
{
  static final Random random = new Random();
  
  private String key;
  
  
  public UUID()
  {
    StringBuffer buffer = new StringBuffer();
    // pattern xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx
    buffer.append(getSeq(8)).append('-').append(getSeq(4)).append('-').append(getSeq(4)).append('-').append(getSeq(4)).append('-');	
    buffer.append(getSeq(12));
    
    key = buffer.toString();
  }
  
  public UUID( String key )
    throws IllegalArgumentException
  {
    // Only the length is checked; the characters are taken as given.
    if(key.length()!=32)
      throw new IllegalArgumentException("uuid must be a string of 32 characters");
    StringBuffer buffer = new StringBuffer();
    // Each substring range matches one group of the dashed pattern, so offsets 0, 8, 12, 16 and 20
    // split the 32 characters.
    buffer.append(key.substring(0,8)).append('-').append(key.substring(8,12)).append('-').append(key.substring(12,16)).append('-');
    buffer.append(key.substring(16,20)).append('-').append(key.substring(20,32));
    this.key = buffer.toString();
  }

  public String toString()
    {
      return "UUID( key=" + key + ")";
    }
    
    public int hashCode()
    {
      return key.hashCode();
    }
    
    public boolean equals( Object other )
    {
      if ( this == other )
      {
        return true;
      }
      
      if ( !(other instanceof UUID) )
      {
        return false;
      }
      
      return ((UUID)other).key.equals( key );
    }
    
    
    
    public void setKey( String key )
    {
      this.key = key;
    }
    
    public String getKey()
    {
      return key;
    }

  private String getSeq( int length )
  {
    StringBuffer buffer = new StringBuffer();
    for ( int i=0; i<length; i++ )
    {
      byte b = (byte)( Math.abs( random.nextInt() ) % 16);
      // Maps 0 to 9 onto '0' to '9' and 10 to 15 onto 'A' to 'F'; b of 11 gives 65+1, which is
      // 'B'.
      char c = (char)(b < 10 ? 48+b : 65 + b - 10 );
      buffer.append( c );
    }
    
    return buffer.toString();
  }
}
