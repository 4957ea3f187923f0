package electric.soap.wsdl;

import electric.wsdl.IWSDLConstants;
import electric.wsdl.MessageDecl;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * The SOAP binding of an operation's input, output or fault: its message, use, namespace and
 * encoding style.
 */
public class SOAPMessageDecl
{
  private MessageDecl messageDecl;
  private String use;
  private String namespace;
  private String encodingStyle;

  public SOAPMessageDecl( MessageDecl messageDecl, String use, String namespace, String encodingStyle )
  {
    this.messageDecl = messageDecl;
    this.use = use;
    this.namespace = namespace;
    this.encodingStyle = encodingStyle;
  }

  public MessageDecl getMessageDecl()
  {
    return messageDecl;
  }

  /**
   * returns the namespace of the body, or null
   */
  public String getNamespace()
  {
    return namespace;
  }

  public String getEncodingStyle()
  {
    return encodingStyle;
  }

  public boolean isEncoded()
  {
    return "encoded".equals( use );
  }

  /**
   * writes the input, output or fault element of a binding operation
   */
  void writeWSDL( Element operation, String tag )
  {
    Element decl = DomUtils.addElement( operation, operation.getPrefix(), tag );
    String name = messageDecl.getName();

    if ( name != null )
    {
      DomUtils.setAttribute( decl, "name", name );
    }

    String prefix = DomUtils.getPrefix( decl, IWSDLConstants.WSDL_SOAP_NAMESPACE, "soap" );
    Element body = DomUtils.addElement( decl, prefix, tag.equals( "fault" ) ? "fault" : "body" );

    if ( tag.equals( "fault" ) )
    {
      DomUtils.setAttribute( body, "name", name );
    }

    DomUtils.setAttribute( body, "use", use );

    if ( namespace != null )
    {
      DomUtils.setAttribute( body, "namespace", namespace );
    }

    if ( encodingStyle != null && encodingStyle.length() > 0 )
    {
      DomUtils.setAttribute( body, "encodingStyle", encodingStyle );
    }
  }
}
