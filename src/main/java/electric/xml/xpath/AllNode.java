/*
 * Step that replaces the context node, which must be a Parent, with all of its child elements,
 * each then passed to the next step or into the result.
 */
package electric.xml.xpath;

import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

public class AllNode extends XPathNode
{
   public AllNode()
   {
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      Elements elements = ((Parent)node).getElements();
      addNextNodes( xpath, elements, nodes );
   }
}
