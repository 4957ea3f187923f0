package electric.service.descriptor;

import electric.util.Context;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;

/**
 * the descriptor of a service: its element, whose children name extensions, and the context
 * the service is published with.
 */
public class ServiceDescriptor
{
  private Element element;
  private Context context;

  public ServiceDescriptor( Element element, Context context )
  {
    this.element = element;
    this.context = context;
  }

  /**
   * @return the child of the descriptor with the name, or null
   */
  public Element getExtensibilityElement( String name )
  {
    return DomUtils.getElement( element, name );
  }

  public Context getContext()
  {
    return context;
  }
}
