/*
 * Parses a url string into protocol, host, port, file and reference, and prints them back in that
 * order. The parsing constructor cuts parts off the working string one step at a time: first the
 * reference, then the protocol, then the authority, leaving the file. The other constructor takes
 * the parts as given. getPort supplies the http and https default ports without storing them. So
 * toString, equals and hashCode, which are all built on the printed form, see only a port that was
 * given explicitly.
 */
package electric.util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * A url of the form protocol://host:port/file#reference. Every part may be absent,
 * so a relative path parses to a XURL with a null protocol; an empty host, as in
 * jms:///path, is "" and prints back as it was given.
 */
public final class XURL
{
  private String protocol;
  private String host;
  private int port = -1;
  private String file;
  private String reference;

  public XURL( String url )
    throws MalformedURLException
  {
    if ( url == null )
    {
      throw new MalformedURLException( "null url" );
    }

    // The reference is cut off first, so a '#' is never read as part of the port or file. Only the
    // first '#' splits; any later ones stay in the reference.
    int hash = url.indexOf( '#' );
    if ( hash != -1 )
    {
      reference = url.substring( hash + 1 );
      url = url.substring( 0, hash );
    }

    int colon = url.indexOf( ':' );
    // A protocol needs at least two chars before the colon, a valid scheme and a '/' right after
    // the colon. So "c:/dir" and "mailto:x" keep a null protocol and become the file whole.
    if ( colon > 1 && isScheme( url.substring( 0, colon ) ) && url.startsWith( "/", colon + 1 ) )
    {
      protocol = url.substring( 0, colon );
      url = url.substring( colon + 1 );
      if ( url.startsWith( "//" ) )
      {
        // The authority runs from after "//" to the next '/', which begins the file. With no '/',
        // the whole rest is the authority and the file is left null.
        int slash = url.indexOf( '/', 2 );
        String authority = slash == -1 ? url.substring( 2 ) : url.substring( 2, slash );
        url = slash == -1 ? "" : url.substring( slash );
        int portColon = authority.lastIndexOf( ':' );
        if ( portColon != -1 && authority.indexOf( ']' ) < portColon )
        {
          String portText = authority.substring( portColon + 1 );
          authority = authority.substring( 0, portColon );
          // An empty port, as in "h:", drops the colon and leaves the port at -1.
          if ( portText.length() > 0 )
          {
            try
            {
              port = Integer.parseInt( portText );
            }
            catch ( NumberFormatException exception )
            {
              throw new MalformedURLException( "bad port " + portText );
            }
          }
        }
        host = authority;
      }
    }

    file = url.length() == 0 ? null : url;
  }

  public XURL( String protocol, String host, int port, String file, String reference )
  {
    this.protocol = protocol;
    this.host = host;
    this.port = port;
    this.file = file;
    this.reference = reference;
  }

  /**
   * returns true if the url starts with a protocol followed by "://"
   */
  public static boolean hasProtocol( String url )
  {
    // This is stricter than the constructor, which needs only ":/" after the scheme.
    int index = url.indexOf( "://" );
    return index > 0 && isScheme( url.substring( 0, index ) );
  }

  private static boolean isScheme( String text )
  {
    if ( !Character.isLetter( text.charAt( 0 ) ) )
    {
      return false;
    }
    for ( int i = 1; i < text.length(); i++ )
    {
      char c = text.charAt( i );
      if ( !Character.isLetterOrDigit( c ) && c != '+' && c != '-' && c != '.' )
      {
        return false;
      }
    }
    return true;
  }

  public String getProtocol()
  {
    return protocol;
  }

  public String getHost()
  {
    return host;
  }

  /**
   * returns the port, or the default port of http and https when none is given, else -1
   */
  public int getPort()
  {
    if ( port == -1 && protocol != null )
    {
      if ( protocol.equalsIgnoreCase( "http" ) )
      {
        return 80;
      }
      if ( protocol.equalsIgnoreCase( "https" ) )
      {
        return 443;
      }
    }
    return port;
  }

  public String getFile()
  {
    return file;
  }

  public String getReference()
  {
    return reference;
  }

  /**
   * returns the address of the host, or null if it can't be resolved
   */
  public InetAddress getHostAddress()
  {
    try
    {
      return InetAddress.getByName( host );
    }
    catch ( UnknownHostException exception )
    {
      return null;
    }
  }

  /**
   * The port is dropped here, while getHostAndPortXURL stores the result of getPort. For http that
   * prints ":80", so the two XURLs are not equal.
   */
  public XURL getHostXURL()
  {
    return new XURL( protocol, host, -1, null, null );
  }

  public XURL getHostAndPortXURL()
  {
    return new XURL( protocol, host, getPort(), null, null );
  }

  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    if ( protocol != null )
    {
      buffer.append( protocol ).append( ':' );
    }
    if ( host != null )
    {
      buffer.append( "//" ).append( host );
      if ( port != -1 )
      {
        buffer.append( ':' ).append( port );
      }
    }
    if ( file != null )
    {
      buffer.append( file );
    }
    if ( reference != null )
    {
      buffer.append( '#' ).append( reference );
    }
    return buffer.toString();
  }

  public boolean equals( Object object )
  {
    return object instanceof XURL && object.toString().equals( toString() );
  }

  public int hashCode()
  {
    return toString().hashCode();
  }
}
