/*
 * Step that passes the context node unchanged to the next step, or into the result when it is the
 * last step.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

public class CurrentNode extends XPathNode
{
   public CurrentNode()
   {
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      addNextNodes( xpath, node, nodes );
   }
}
