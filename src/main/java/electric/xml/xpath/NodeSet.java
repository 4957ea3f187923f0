/*
 * Growable list of nodes exposed through the DOM NodeList interface, backed by a Vector and
 * guarded by this object's lock. Membership tests try identity first, then equals. item casts each
 * stored node to org.w3c.dom.Node.
 */
package electric.xml.xpath;

import electric.xml.Node;
import electric.xml.Nodes;

import java.util.Vector;

import org.w3c.dom.NodeList;

public class NodeSet implements NodeList
{
   private Vector nodeList;
   
   public NodeSet()
   {
      nodeList = new Vector();
   }
   
   public NodeSet( Nodes nodes )
   {
      nodeList = new Vector();
      // Resetting first means the whole sequence is copied even if it was partly read; the source
      // iterator is left at its end.
      nodes.reset();
      while( nodes.hasMoreElements() )
      {
         Node node = (Node) nodes.nextElement();
         nodeList.addElement( node );
      }
   }
   
   public NodeSet( NodeSet nodes )
   {
      // Vector.clone is shallow: the two sets then grow and shrink independently but share the
      // node objects.
      nodeList = (Vector) nodes.nodeList.clone();
   }
   
   public synchronized void add( Node node )
   {
      nodeList.addElement( node );
   }
   
   public synchronized void add( NodeSet nodes )
   {
      for (int i=0; i<nodes.getLength(); i++ )
      {
         add( (Node) nodes.item(i) );
      }
   }

   public synchronized boolean contains( Node node )
   {
      return indexOf(node) != -1;
   }
   
   public synchronized int indexOf( Node node )
   {
      for (int i=0; i<nodeList.size(); i++ )
      {
         Node n = (Node) nodeList.elementAt(i);
         
         // The identity test returns a match without calling equals.
         if ( n == node )
         {
            return i;
         }

         if ( n.equals(node) ) 
         {
            return i;
         }

      }
      
      return -1;
   }
   
   public synchronized void remove( int pos )
   {
      // Later nodes shift down one place; an out-of-range position throws
      // ArrayIndexOutOfBoundsException.
      nodeList.removeElementAt( pos );
   }
   
   public synchronized int getLength()
   {
      return nodeList.size();
   }
   
   public synchronized org.w3c.dom.Node item(int i)
   {
      return (org.w3c.dom.Node) nodeList.elementAt(i);
   }
   
   protected synchronized Object clone() throws CloneNotSupportedException
   {
      // Builds the copy through the copy constructor instead of Object.clone, so the copy gets its
      // own Vector.
      NodeSet xpathNodes = new NodeSet( this );
      return xpathNodes;
   }
}
