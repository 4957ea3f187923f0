package electric.util.string;

import javax.lang.model.SourceVersion;

/**
 * Static string helpers.
 */
public final class Strings
{
  private Strings()
  {}

  /**
   * replaces every occurrence of <code>from</code> with <code>to</code>
   */
  public static String replace( String string, String from, String to )
  {
    if ( from.length() == 0 )
    {
      return string;
    }
    StringBuffer buffer = new StringBuffer();
    int start = 0;
    int index;
    while ( ( index = string.indexOf( from, start ) ) != -1 )
    {
      buffer.append( string, start, index ).append( to );
      start = index + from.length();
    }
    return buffer.append( string.substring( start ) ).toString();
  }

  /**
   * returns "" for null
   */
  public static String replaceNull( String string )
  {
    return string == null ? "" : string;
  }

  /**
   * "true"/"1" or "false"/"0" (any case, as xsd:boolean); <code>defaultValue</code> for null or anything else
   */
  public static boolean getBoolean( String string, boolean defaultValue )
  {
    if ( string == null )
    {
      return defaultValue;
    }
    string = string.trim();
    if ( string.equalsIgnoreCase( "true" ) || string.equals( "1" ) )
    {
      return true;
    }
    if ( string.equalsIgnoreCase( "false" ) || string.equals( "0" ) )
    {
      return false;
    }
    return defaultValue;
  }

  /**
   * returns the value of option <code>-option</code> at <code>args[ index ]</code>
   * @throws IllegalArgumentException if there is none
   */
  public static String getString( String option, String[] args, int index )
  {
    if ( index >= args.length )
    {
      throw new IllegalArgumentException( "-" + option + " needs a value" );
    }
    return args[ index ];
  }

  /**
   * joins two paths with exactly one "/" between them; a null or empty part is left out
   */
  public static String splice( String head, String tail )
  {
    if ( tail == null || tail.length() == 0 )
    {
      return head;
    }
    if ( head == null || head.length() == 0 )
    {
      return tail;
    }
    boolean slash1 = head.endsWith( "/" );
    boolean slash2 = tail.startsWith( "/" );
    if ( slash1 && slash2 )
    {
      return head + tail.substring( 1 );
    }
    return slash1 || slash2 ? head + tail : head + "/" + tail;
  }

  /**
   * returns the text before the first <code>c</code>, or all of it
   */
  public static String head( String string, char c )
  {
    int index = string.indexOf( c );
    return index == -1 ? string : string.substring( 0, index );
  }

  /**
   * returns the extension after the last '.', or "" if none
   */
  public static String extension( String fileName )
  {
    int dot = fileName.lastIndexOf( '.' );
    return dot == -1 || dot < fileName.lastIndexOf( '/' ) ? "" : fileName.substring( dot + 1 );
  }

  /**
   * returns the path less its last "/" step, e.g. "/a/b" gives "/a" and "/a" gives ""
   */
  public static String getEndpoint( String path )
  {
    int slash = path.lastIndexOf( '/' );
    return slash == -1 ? "" : path.substring( 0, slash );
  }

  /**
   * returns the last step of a path or url, e.g. "http://host/dir/Exchange.wsdl" gives "Exchange.wsdl"
   */
  public static String getURN( String path )
  {
    path = path.replace( '\\', '/' );
    while ( path.endsWith( "/" ) )
    {
      path = path.substring( 0, path.length() - 1 );
    }
    return path.substring( path.lastIndexOf( '/' ) + 1 );
  }

  public static boolean isQuoted( String string )
  {
    return string.length() >= 2 && string.startsWith( "\"" ) && string.endsWith( "\"" );
  }

  /**
   * splits "prefix:name" at its last ':'; the prefix is null if there is none
   */
  public static String[] getParts( String qname )
  {
    int colon = qname.lastIndexOf( ':' );
    return new String[]{ colon == -1 ? null : qname.substring( 0, colon ), qname.substring( colon + 1 ) };
  }

  public static String getCapitalized( String string )
  {
    return string.length() == 0 ? string : Character.toUpperCase( string.charAt( 0 ) ) + string.substring( 1 );
  }

  /**
   * returns the package of a class name, or null if it has none
   */
  public static String getJavaPackage( String className )
  {
    int dot = className.lastIndexOf( '.' );
    return dot == -1 ? null : className.substring( 0, dot );
  }

  public static String getLocalJavaName( String className )
  {
    return className.substring( className.lastIndexOf( '.' ) + 1 );
  }

  /**
   * turns a name into a java name: each step of a dotted name becomes an identifier,
   * other characters become '_', and a step that is a keyword or starts with a digit gets a leading '_'
   */
  public static String asJavaName( String name )
  {
    StringBuffer buffer = new StringBuffer();
    String[] steps = name.split( "\\.", -1 );
    for ( int i = 0; i < steps.length; i++ )
    {
      String step = steps[ i ];
      if ( i > 0 )
      {
        buffer.append( '.' );
      }
      if ( step.length() == 0 || !Character.isJavaIdentifierStart( step.charAt( 0 ) ) || SourceVersion.isKeyword( step ) )
      {
        buffer.append( '_' );
      }
      for ( int j = 0; j < step.length(); j++ )
      {
        char c = step.charAt( j );
        buffer.append( Character.isJavaIdentifierPart( c ) ? c : '_' );
      }
    }
    return buffer.toString();
  }
}
