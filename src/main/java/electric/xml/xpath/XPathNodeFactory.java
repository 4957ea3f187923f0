/*
 * Splits an XPath expression into step objects. A leading slash becomes RootNode, and a double
 * slash adds a WildNode. Every other step is cut out by endOfStep and turned into a node by
 * newNode. For example, /a//b[@x] gives RootNode, NameNode a, WildNode, and an AttributePredicate
 * for b[@x].
 */
package electric.xml.xpath;

import electric.xml.NodeList;
import electric.xml.XPathException;

/**
 * Turns an xpath expression into its chain of steps.
 */
class XPathNodeFactory
{
   /**
    * Returns the steps of the expression, in order.
    */
   static NodeList newNodes( String xpath ) throws XPathException
   {
      NodeList nodes = new NodeList();
      int i = 0;
      if ( xpath.startsWith("/") )
      {
         nodes.append( new RootNode() );
         i = 1;
         if ( xpath.length() == 1 ) return nodes;
      }

      while( true )
      {
         // The second slash of a//b adds a WildNode before the step that follows it.
         if ( xpath.startsWith("/", i) )
         {
            nodes.append( new WildNode() );
            i++;
         }

         int end = endOfStep( xpath, i );
         // Rejects an empty step, as made by a trailing slash or by three slashes in a row.
         if ( end == i )
         {
            throw new XPathException( "missing step at " + i + " in " + xpath );
         }

         nodes.append( newNode(xpath.substring(i, end).trim()) );
         if ( end == xpath.length() ) return nodes;
         i = end + 1;
      }
   }

   /**
    * Returns the index of the '/' that ends the step starting at i, or the length.
    */
   private static int endOfStep( String xpath, int i ) throws XPathException
   {
      char quote = 0;
      int depth = 0;
      for( ; i < xpath.length(); i++ )
      {
         char ch = xpath.charAt( i );
         if ( quote != 0 )
         {
            if ( ch == quote ) quote = 0;
         }
         else if ( ch == '\'' || ch == '"' ) quote = ch;
         else if ( ch == '[' ) depth++;
         else if ( ch == ']' && --depth < 0 ) break;
         else if ( ch == '/' && depth == 0 ) return i;
      }

      // A stray ] leaves depth at -1, and an unclosed quote or [ leaves its state set, so both end
      // here as errors. A slash inside quotes or brackets never ends a step.
      if ( quote != 0 || depth != 0 )
      {
         throw new XPathException( "unbalanced quote or bracket in " + xpath );
      }

      return i;
   }

   private static XPathNode newNode( String step ) throws XPathException
   {
      if ( step.equals(".") ) return new CurrentNode();
      if ( step.equals("..") ) return new ParentNode();
      if ( step.equals("*") ) return new AllNode();
      if ( step.equals("@*") ) return new AllAttributesNode();
      if ( step.startsWith("@") ) return new AttributeNode( checkName(step.substring(1)) );

      int start = step.indexOf( '[' );
      if ( start == -1 ) return new NameNode( checkName(step) );

      String name = step.substring( 0, start );
      if ( !name.equals("*") ) checkName( name );
      // Only one predicate that closes the step is allowed: in a[1][2] the first predicate ends at
      // index 3, not at the last index 6, so the step fails.
      if ( endOfPredicate(step, start) != step.length()-1 )
      {
         throw new XPathException( "one predicate expected in " + step );
      }

      // a predicate on any element is written without a name
      String predicate = step.substring( name.equals("*") ? start : 0 );
      String test = step.substring( start+1, step.length()-1 );
      // A test of digits only selects by position; for example, *[2] gives IndexPredicate on [2],
      // and a[2] gives IndexPredicate on a[2].
      if ( test.matches("[0-9]+") ) return new IndexPredicate( predicate );
      if ( test.startsWith("@") ) return new AttributePredicate( predicate );
      if ( test.startsWith("text()") ) return new TextPredicate( predicate );
      throw new XPathException( "unsupported predicate in " + step );
   }

   /**
    * Returns the index of the ']' that closes the '[' at start.
    */
   private static int endOfPredicate( String step, int start )
   {
      char quote = 0;
      for( int i = start+1; i < step.length(); i++ )
      {
         char ch = step.charAt( i );
         if ( quote != 0 )
         {
            if ( ch == quote ) quote = 0;
         }
         else if ( ch == '\'' || ch == '"' ) quote = ch;
         else if ( ch == ']' ) return i;
      }

      // Returns -1 when the bracket is never closed, which the length check in newNode then
      // rejects.
      return -1;
   }

   private static String checkName( String name ) throws XPathException
   {
      // Allows an optional prefix and colon, then a name that starts with a letter or an
      // underscore and continues with letters, digits, dots, underscores or hyphens.
      if ( !name.matches("([\\p{L}_][\\p{L}\\d._-]*:)?[\\p{L}_][\\p{L}\\d._-]*") )
      {
         throw new XPathException( "bad name '" + name + "'" );
      }

      return name;
   }
}
