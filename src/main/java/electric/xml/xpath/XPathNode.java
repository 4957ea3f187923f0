/*
 * Base class of the parsed steps, which are chained as sibling nodes. Each step's addNodes hands
 * its matches to addNextNodes. That call either feeds each match to the following step or, at the
 * last step, appends it to the result wrapped in a Selection.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Selection;
import electric.xml.XPathException;

public abstract class XPathNode extends Node
{

   XPathNode next()
   {
      // The cast requires every sibling in the chain to be an XPathNode.
      return (XPathNode) getNextSiblingNode();
   }

   public abstract void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException;

   void addNextNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      // A null node, for example a missing element, ends this branch with no match and no error.
      if ( node == null ) return;
      
      XPathNode xpathNode = next();
      if ( xpathNode == null )
      {
         nodes.append( new Selection(node) );
         return;
      }

      xpathNode.addNodes( xpath, node, nodes );
   }

   void addNextNodes( TMEXPath xpath, Nodes _nodes, NodeList nodes ) throws XPathException
   {
      XPathNode xpathNode = next();
      if ( xpathNode == null )
      {
         // The Nodes iterator is consumed from its current position and not reset.
         while( _nodes.hasMoreElements() )
         {
            nodes.append( new Selection(_nodes.nextNode()) );
         }
      }
      else
      {
         while( _nodes.hasMoreElements() )
         {
            xpathNode.addNodes( xpath, _nodes.nextNode(), nodes );
         }
      }
   }
}
