package electric.wsdl;

import electric.xml.dom.DomUtils;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaElement;

import org.w3c.dom.Element;

/**
 * A part of a message, declared by a type or by a schema element.
 */
public class Part
{
  private String name;
  private Type type;
  private SchemaElement element;

  public Part( String name, Type type, SchemaElement element )
  {
    this.name = name;
    this.type = type;
    this.element = element;
  }

  public String getName()
  {
    return name;
  }

  /**
   * returns the type of the type attribute, or null
   */
  public Type getType()
  {
    return type;
  }

  /**
   * returns the schema element of the element attribute, or null
   */
  public SchemaElement getSchemaElement()
  {
    return element;
  }

  void writeWSDL( Element message )
  {
    Element part = DomUtils.addElement( message, message.getPrefix(), "part" );
    DomUtils.setAttribute( part, "name", name );

    if ( element != null )
    {
      DomUtils.setAttribute( part, "element", DomUtils.getPrefixedQName( part, element.getNamespace(), element.getName() ) );
    }
    else
    {
      DomUtils.setAttribute( part, "type", type.getName( part ) );
    }
  }
}
