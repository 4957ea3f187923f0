package electric.wsdl;

import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * The input, output or a fault of a port type operation: an optional name and its message.
 */
public class MessageDecl
{
  private String name;
  private Message message;

  public MessageDecl( String name, Message message )
  {
    this.name = name;
    this.message = message;
  }

  /**
   * returns the name of the declaration, or null
   */
  public String getName()
  {
    return name;
  }

  public Message getMessage()
  {
    return message;
  }

  void writeWSDL( Element operation, String tag )
  {
    Element decl = DomUtils.addElement( operation, operation.getPrefix(), tag );

    if ( name != null )
    {
      DomUtils.setAttribute( decl, "name", name );
    }

    DomUtils.setAttribute( decl, "message", DomUtils.getPrefixedQName( decl, message.getNamespace(), message.getName() ) );
  }
}
