/*
 * Holds a hexadecimal number as an uppercase digit string, built from an int or from text that is
 * first checked character by character and then parsed in pieces. Equality and hashing go by that
 * string, so "0A" and "A" are unequal.
 */
package electric.util;

public final class Hex
  {
    private String value;
    

    public Hex(){}
    
    public Hex( int value )
      {
        // Negative ints come out in two's complement, e.g. -1 gives "FFFFFFFF" and 255 gives "FF".
        this.value = Integer.toHexString( value ).toUpperCase();
      }
    
    public Hex( String value )
      throws NumberFormatException
      {
        setValue( value );
      }

    public String toString()
      {
        return value;
      }
    
    public int hashCode()
      {
        return value.hashCode();
      }
    
    public boolean equals( Object other )
      {
        if ( other == this )
          {
            return true;
          }
          
        if ( !(other instanceof Hex) )
          {
            return false;
          }
          
        return ((Hex)other).value.equals( value );
      }

    
    public String getValue()
      {
        return value;
      }

    public void setValue( String hex )
      throws NumberFormatException
      {
        int i = 0;
    
        hex = hex.trim();

        // Text that is empty after trimming passes this check but then fails the last parseInt
        // below with a NumberFormatException.
        if ( !isHex( hex ) )
          {
            throw new NumberFormatException( "not a hex value: " + hex );
          }
        
        // validate in chunks of 7 digits so each chunk fits in an int
        for ( ; i < hex.length()-7; i += 7 )
          {
            // At most seven hex digits (0xFFFFFFF) always fit in an int, while eight may overflow;
            // "123456789" parses "1234567" here and "89" after the loop, and the results are
            // discarded.
            Integer.parseInt( hex.substring( i, i + 7 ), 16 );
          }
    
        Integer.parseInt( hex.substring( i ), 16 );
    
        value = hex.toUpperCase();
      }
      
      /**
       * Determines if the provided <code>String</code> is
       * composed of hex characters.
       *
       * @param hex possible hexadecimal value
       */
      public static boolean isHex( String hex )
      {
        int length = hex.length();
        
        for ( int i=0; i<length; i++ )
        {
          if ( !isHex( hex.charAt( i ) ))
          {
            return false;
          }
        }
        
        return true;
      }
      
      public static boolean isHex( char c )
      {
        // Character.digit returns -1 for any character with no value in radix 16.
        return (Character.digit( c, 16 ) != -1);
      }

  }
