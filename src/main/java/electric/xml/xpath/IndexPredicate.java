/*
 * Positional step such as item[2] or [2]: the constructor parses the optional name and the number
 * between the brackets, and addNodes picks one child element and passes it on.
 */
package electric.xml.xpath;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

public class IndexPredicate extends NameNode
{
   private int index;

   public IndexPredicate( String expr ) throws XPathException
   {
      int start = expr.indexOf( '[' );
      if ( start > 0 )
      {
         setName( expr.substring(0, start) );
      }

      int end = expr.indexOf( ']' );
      if ( end == -1 ) 
      {
         throw new XPathException( "missing ] in " + expr );
      }

      // Text that is not an integer, such as "last()", makes parseInt throw NumberFormatException,
      // which is not wrapped in XPathException.
      index = Integer.parseInt( expr.substring(start+1,end) );
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
   	
      if ( name == null )
      {
      	// If getElementAt returns null, addNextNodes returns quietly and nothing is selected.
      	Element element = ((Parent)node).getElementAt( index );
      	addNextNodes(xpath, element, nodes);
      }
      else
      {
  	      int i=0;
         Elements elements = ((Parent)node).getElements();
         
         while( elements.hasMoreElements() )
         {
            Element element = elements.next();
            if ( element.hasName(getNamespace(xpath, element), name) ) 
            {
               // The count rises before the comparison, so positions among same-named elements
               // start at 1: for item[2], the second matching element is chosen.
               i++;
               if ( i == index )
               {
                  addNextNodes( xpath, element, nodes );
                  return;
               }
            }
         }

         // Too few matches is an error here rather than an empty result.
         throw new IndexOutOfBoundsException( index + " is an invalid index" );
      }
   }
}
