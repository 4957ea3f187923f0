package electric.soap.security.util;

import electric.soap.security.signature.xml.ElementReference;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Node;

/**
 * XPaths of the parts of messages that security applies to.
 */
public final class SecurityXPathFactory
{
  private SecurityXPathFactory()
  {
  }

  /**
   * @return the XPath of the reference, its prefixes bound
   */
  public static DOMXPath createXPath( ElementReference reference ) throws JaxenException
  {
    DOMXPath xpath = new DOMXPath( reference.getPath() );

    for( Enumeration prefixes = reference.getNamespaces().keys(); prefixes.hasMoreElements(); )
    {
      String prefix = (String) prefixes.nextElement();
      xpath.addNamespace( prefix, (String) reference.getNamespaces().get( prefix ) );
    }

    return xpath;
  }

  /**
   * @return the nodes the reference selects in the document of the node
   */
  public static List selectNodes( ElementReference reference, Node node ) throws JaxenException
  {
    Node document = node.getOwnerDocument() == null ? node : node.getOwnerDocument();
    return createXPath( reference ).selectNodes( document );
  }

  /**
   * @return the nodes that some reference selects in the document of the node
   */
  public static Set selectNodes( Enumeration references, Node node ) throws JaxenException
  {
    Set nodes = new HashSet();

    while( references.hasMoreElements() )
      nodes.addAll( selectNodes( (ElementReference) references.nextElement(), node ) );

    return nodes;
  }

  /**
   * @return an absolute XPath of the element that needs no namespace bindings
   */
  public static String getXPath( Node element )
  {
    if( element == null || element.getNodeType() != Node.ELEMENT_NODE )
      return "";

    String namespace = element.getNamespaceURI() == null ? "" : element.getNamespaceURI();
    int position = 1;

    for( Node sibling = element.getPreviousSibling(); sibling != null; sibling = sibling.getPreviousSibling() )
      if( sibling.getNodeType() == Node.ELEMENT_NODE && element.getLocalName().equals( sibling.getLocalName() ) && namespace.equals( sibling.getNamespaceURI() == null ? "" : sibling.getNamespaceURI() ) )
        position++;

    return getXPath( element.getParentNode() ) + "/*[local-name()='" + element.getLocalName() + "' and namespace-uri()='" + namespace + "'][" + position + "]";
  }
}
