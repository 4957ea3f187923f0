/*
 * Holds a WSDL message's namespace, name and parts, and writes it as a message element into a
 * definitions element, with each part writing its own child element.
 */
package electric.wsdl;

import electric.util.array.ArrayUtil;
import electric.util.named.IQNamed;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * A WSDL message: a named list of parts.
 */
public class Message
  implements IQNamed
{
  private String namespace;
  private String name;
  /**
   * Starts empty, so getParts returns an empty array, not null, before any addPart.
   */
  private Part[] parts = new Part[ 0 ];

  public Message( String namespace, String name )
  {
    this.namespace = namespace;
    this.name = name;
  }

  public String getNamespace()
  {
    return namespace;
  }

  public String getName()
  {
    return name;
  }

  public void addPart( Part part )
  {
    parts = (Part[]) ArrayUtil.addElement( parts, part );
  }

  public Part[] getParts()
  {
    return parts;
  }

  public Part getPart( int index )
  {
    // Throws ArrayIndexOutOfBoundsException for an index outside 0 to getPartCount() - 1.
    return parts[ index ];
  }

  /**
   * returns the part with the name, or null
   */
  public Part getPart( String name )
  {
    // Linear search by name; if two parts share a name, the one added first is returned.
    for ( int i = 0; i < parts.length; i++ )
    {
      if ( parts[ i ].getName().equals( name ) )
      {
        return parts[ i ];
      }
    }

    return null;
  }

  public int getPartCount()
  {
    return parts.length;
  }

  /**
   * writes the message element into the definitions element
   */
  public void writeWSDL( Element definitions )
  {
    Element message = DomUtils.addElement( definitions, DomUtils.getPrefix( definitions, IWSDLConstants.WSDL_NAMESPACE, "wsdl" ), "message" );
    DomUtils.setAttribute( message, "name", name );

    // Parts are written in the order addPart received them.
    for ( int i = 0; i < parts.length; i++ )
    {
      parts[ i ].writeWSDL( message );
    }
  }
}
