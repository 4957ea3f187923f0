package electric.soap.security.signature.xml;

import java.util.Hashtable;

/**
 * the parts of a message an XPath selects, with the namespaces its prefixes stand for.
 */
public class ElementReference
{
  private final String path;
  private final Hashtable prefixToNamespace = new Hashtable();

  public ElementReference( String path )
  {
    this.path = path;
  }

  public String getPath()
  {
    return path;
  }

  public void setNamespace( String prefix, String namespace )
  {
    prefixToNamespace.put( prefix, namespace );
  }

  /**
   * @return prefix to namespace
   */
  public Hashtable getNamespaces()
  {
    return prefixToNamespace;
  }
}
