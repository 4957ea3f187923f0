/*
 * Step that replaces the context node, which must be an Element, with all of its attributes, each
 * then passed to the next step or into the result.
 */
package electric.xml.xpath;

import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

public class AllAttributesNode extends XPathNode
{
   public AllAttributesNode()
   {
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      Attributes attributes = ((Element)node).getAttributeObjects();
      addNextNodes( xpath, attributes, nodes );
   }
}
