/*
 * Filters child elements by an attribute test written as name[@key='v'], name[@key!='v'] or
 * name[@key]. The constructor fills name (through NameNode.setName), key, value and not. addNodes
 * keeps the context node's child elements that pass the test and the optional name check, then
 * sends them on to the next step.
 */
package electric.xml.xpath;

import electric.util.lex.Lex;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.Selection;
import electric.xml.XPathException;

import java.io.IOException;

public class AttributePredicate extends NameNode
{
   private String key;
   private String value;
   private boolean not;

   public AttributePredicate( String expr ) throws XPathException
   {
      try
      {
         int start = expr.indexOf( '[' );
         // A name is set only when '[' is not the first character, so "[@id='x']" leaves name null
         // and any element name matches.
         if ( start > 0 )
         {
            setName( expr.substring( 0, start ) );
         }

         // skip the '[' and the '@'
         int end = start+2;

         start = expr.indexOf( '=', end );
         // Without '=', the form is [@key] and value stays null, so addNodes keeps the elements
         // that have the attribute at all.
         if ( start == -1 )
         {
         	int close = expr.indexOf( ']', end );
         	if ( close == -1 ) 
         	{
         		throw new XPathException( "missing ] in " + expr );
         	}
         	
         	key = expr.substring( end, close ).trim();
         }
         else
         {
         	// For "[@id!='3']", the '!' sets not and is cut from the key, leaving key "id".
         	if ( expr.charAt( start-1 ) == '!' )
         	{
         		not = true;
         		key = expr.substring( end, start-1 ).trim();
	         }
	         else
	         {
	         	key = expr.substring( end, start ).trim();
   	      }
                  
            Lex lex = new Lex( expr.substring( start+1 ) );
            lex.skipWhitespace();
   	      int ch = lex.read();
   	
   	      if ( ch == '"' )
   	      {
   		      // The value runs up to the matching closing quote of the same kind.
   		      value = lex.readToPattern( "\"", 66 );
   	      }
   	      else if ( ch == '\'' )
   	      {
   		      value = lex.readToPattern( "'", 66 );
   	      }
   	      else
   	      {
   		     throw new XPathException( "missing quote at start of attribute value" );
   	      }
   	      
   	      lex.readChar( ']' );
         }
      }
      catch ( IOException exception )
      {
         // Lex read failures are rethrown as XPathException carrying the original exception text.
         throw new XPathException( exception.toString() );
      }
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      NodeList filteredNodes = new NodeList();

      Elements elements = ((Parent)node).getElements();

      while( elements.hasMoreElements() )
      {
         Element element = elements.next();
         String attributeValue = element.getAttributeValue( key );
         
         // With value null, elements lacking the attribute are skipped; with value "3", an element
         // is kept only if its attribute equals "3", or with not set only if it does not, so an
         // element missing the attribute passes a != test.
         if ( value == null ? attributeValue == null : (not ? value.equals(attributeValue) : !value.equals(attributeValue)) )
         {
           	continue;
         }

         if ( name == null )
         {
         	filteredNodes.append( new Selection(element) );
         }
         else
         {
            // The prefix is resolved against the context node, not against each child.
            if ( element.hasName(getNamespace(xpath, node), name) )
            {
               filteredNodes.append( new Selection(element) );
            }
         }
      }

      Nodes selectedNodes = new Nodes( filteredNodes );
      addNextNodes( xpath, selectedNodes, nodes );
   }
}
