/*
 * Evaluates TMEXPath expressions, built through one factory with x bound to urn:b, against a
 * parsed library document. Each selection is checked as a string of element names followed by
 * their text or id. It also covers attribute selection and an empty result, and checks that
 * malformed expressions throw XPathException when constructed.
 */
package electric.xml.xpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.IXPath;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.XPathException;

import org.junit.Test;

public class TMEXPathTest
{
   private static final TMEXPathFactory FACTORY = new TMEXPathFactory();

   /**
    * Joins the results with spaces, each being the element's name followed by its text, or by its
    * id when getString is null. A shelf gives "shelfs1", and a title gives "titleA".
    */
   private static String names( String expr, Parent context ) throws Exception
   {
      HashtableNamespaceContext namespaces = new HashtableNamespaceContext();
      namespaces.setNamespace( "x", "urn:b" );
      IXPath xpath = FACTORY.newCachedXPath( expr, namespaces );
      StringBuilder names = new StringBuilder();
      for( Elements elements = xpath.getElements( context ); elements.hasMoreElements(); )
      {
         Element element = elements.next();
         names.append( element.getName() ).append( element.getString() == null ? element.getAttribute( "id" ) : element.getString() ).append( ' ' );
      }

      return names.toString().trim();
   }

   @Test
   public void selectsStepsOfAParsedDocument() throws Exception
   {
      Document document = new Document( "<lib xmlns:b=\"urn:b\"><shelf id=\"s1\"><book lang=\"en\"><title>A</title></book>"
         + "<book lang=\"fr\"><title>B</title></book></shelf><shelf id=\"s2\"><b:book lang=\"de\"><title>C</title></b:book></shelf></lib>" );
      Element lib = (Element) document.getDocumentElement();
      // The path is absolute, so starting from the second shelf still finds both shelves from the
      // root.
      assertEquals( "shelfs1 shelfs2", names( "/lib/shelf", lib.getElementAt( 2 ) ) );
      assertEquals( "titleA titleB titleC", names( "//title", document ) );
      assertEquals( "book book book", names( "shelf/*", lib ) );
      // Each book yields its parent, and duplicates are kept, so s1 appears twice.
      assertEquals( "shelfs1 shelfs1 shelfs2", names( "shelf/book/..", lib ) );
      assertEquals( "lib", names( ".", lib ) );
      // Positions in predicates count from 1.
      assertEquals( "shelfs2", names( "shelf[2]", lib ) );
      assertEquals( "titleB", names( "shelf/book[@lang='fr']/title", lib ) );
      assertEquals( "book book", names( "shelf/book[@lang!='en']", lib ) );
      assertEquals( "titleC", names( "//title[text()=\"C\"]", document ) );
      // x and b are different prefixes, but both are bound to urn:b, so matching goes by namespace
      // and not by prefix.
      assertEquals( "titleC", names( "//x:book/title", document ) );

      Element book = lib.getElementAt( 1 ).getElementAt( 2 );
      // The namespace context may be null when the expression uses no prefixes.
      assertEquals( "fr", FACTORY.newXPath( "@lang", null ).getAttribute( book ).getValue() );
      Nodes all = new TMEXPath( "shelf/book/@*" ).getAttributes( lib );
      assertEquals( "en", all.nextNode().getNodeValue() );
      assertEquals( "fr", all.nextNode().getNodeValue() );
      // A path that matches nothing gives null.
      assertNull( new TMEXPath( "shelf[@id='s3']" ).getElement( lib ) );
   }

   @Test
   public void malformedExpressionsThrow()
   {
      // Beyond syntax errors, this list rejects two predicates on one step, last(), and an
      // unquoted comparison value.
      for( String expr : new String[]{ "", "a//", "shelf[", "a]", "a[@b='c'", "a[1][2]", "a[last()]", "1a", "a[@b=c]" } )
      {
         try
         {
            new TMEXPath( expr );
            fail( expr );
         }
         catch( XPathException exception )
         {
         }
      }
   }
}
