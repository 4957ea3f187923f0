/*
 * Step that replaces the context node, which must be a Child, with its parent and continues
 * matching from there.
 */
package electric.xml.xpath;

import electric.xml.Child;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

public class ParentNode extends XPathNode
{
   public ParentNode()
   {
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      addNextNodes( xpath, ((Child)node).getParent(), nodes );
   }
}
