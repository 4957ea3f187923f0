/*
 * Matches an attribute step by name and, when getNamespace returns a namespace, by that namespace
 * too. Each match is handed to the following steps.
 */
package electric.xml.xpath;

import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * Selects the attribute with a given name of the context node, which must be an Element.
 */
public class AttributeNode extends NameNode
{
   public AttributeNode( String name ) throws XPathException
   {
      super( name );
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      String namespace = getNamespace( xpath, node );
      Attributes attributes = ((Element)node).getAttributeObjects();
      while( attributes.hasMoreElements() )
      {
         Attribute attribute = (Attribute) attributes.nextNode();
         // A null namespace matches attributes in any namespace.
         if ( attribute.getName().equals(name) && (namespace == null || namespace.equals(attribute.getNamespace())) )
         {
            // The matching attribute becomes the context for the rest of the path.
            addNextNodes( xpath, attribute, nodes );
         }
      }
   }
}
