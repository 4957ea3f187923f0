/*
 * Filters child elements by their text. The constructor reads an optional name before '[', a '!='
 * flag and a quoted value after '='. addNodes keeps the child elements whose getString result
 * equals the value (or differs from it with '!=') and whose name matches, then passes them to the
 * next step.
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

public class TextPredicate extends NameNode
{
   private String text;
   private boolean not;

   public TextPredicate(String expr) throws XPathException
   {
      try
      {
         int start = expr.indexOf( '[' );
         if ( start > 0 )
         {
            setName( expr.substring( 0, start) );
         }

         // The first '=' in the whole expression is used, and nothing between '[' and '=' is
         // examined.
         start = expr.indexOf( '=' );
         if ( start == -1 )
         {
            throw new XPathException( "missing = in " + expr );
         }

         // An expression that starts with '=' makes charAt(-1) throw
         // StringIndexOutOfBoundsException.
         if ( expr.charAt(start-1) == '!' )
         {
            not = true;
         }

         Lex lex = new Lex( expr.substring(start+1) );
         lex.skipWhitespace();
         
         int ch = lex.read();
         if ( ch == '"' )
         {
            // The text runs up to the matching closing quote of the same kind.
            text = lex.readToPattern( "\"", 66 );
         }
         else if ( ch == '\'' )
         {
            text = lex.readToPattern( "'", 66 );
         }
         else
         {
            throw new XPathException( "missing quote at start of text value" );
         }

         lex.readChar( ']' );
      }
      catch ( IOException exception )
      {
         throw new XPathException( exception.toString() );
      }
   }

   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      NodeList nl = new NodeList();

      Elements elements = ((Parent)node).getElements();
      while( elements.hasMoreElements() )
      {
         Element element = elements.next();
         String string = element.getString();

         // Elements with null text are skipped in both modes, so '!=' does not keep them.
         if ( string == null ) continue;

         // With text "x", an element reading "x" is kept and one reading "y" is skipped; with not
         // set, the reverse.
         if ( not ? text.equals(string) : ! text.equals(string) )
         {
         	continue;
         }

         if ( name == null )
         {
         	nl.append( new Selection(element) );
         }
         else
         {
            // The prefix is resolved against each child element, whereas AttributePredicate uses
            // the context node.
            if ( element.hasName(getNamespace(xpath, element), name) )
            {
             	nl.append( new Selection(element) );
            }
         }
      }

      Nodes list = new Nodes( nl );
      addNextNodes( xpath, list, nodes );
   }
}
