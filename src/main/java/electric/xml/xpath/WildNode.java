/*
 * Descendant step: applies the following step at the context node and then, through recursion, at
 * every descendant element. It needs a step after it, or it throws XPathException.
 */
package electric.xml.xpath;

import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

public class WildNode extends XPathNode
{
   public WildNode()
   {
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      XPathNode xpathNode = next();
      if ( xpathNode == null )
      {
      	throw new XPathException( "// cannot be at the end of an XPath expression" );
      }
      else
      {
         // Matches at the current node are added before those of its descendants.
         xpathNode.addNodes( xpath, node, nodes );
      }
      
      Elements elements = ((Parent)node).getElements();
      while( elements.hasMoreElements() )
      {
         // Recursing on each child walks the element tree depth first.
         addNodes( xpath, elements.next(), nodes );
      }
   }
}
