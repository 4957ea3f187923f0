/*
 * Builds a small page with the chained HTML builder, checks the exact markup, then parses it back
 * with the XML Document and queries it with TMEXPath. Calls that set an attribute or add an empty
 * input return the element they were called on, while heading, link and form return the new child,
 * which is where the following text or inputs land.
 */
package electric.util.html;

import static org.junit.Assert.assertEquals;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.xpath.TMEXPath;

import org.junit.Test;

public class HTMLTest
{
  @Test
  public void buildsAPageThatReadsBack() throws Exception
  {
    HTML body = HTML.document( "Prices" );
    // The ampersand in text is escaped to &amp; in the markup and must read back unescaped from
    // the parsed element.
    body.backgroundColor( "white" ).heading( 1 ).text( "Tea & cake" );
    body.link( "list.html?a=1" ).text( "list" );
    body.form( "post", "/buy" ).hidden( "id", "7" ).submit( "Buy" );
    // raw inserts its markup verbatim, without escaping.
    body.raw( "<hr/>" );
    String page = body.asString();
    assertEquals( "<html><head><title>Prices</title></head><body bgcolor=\"white\"><h1>Tea &amp; cake</h1>"
      + "<a href=\"list.html?a=1\">list</a><form method=\"post\" action=\"/buy\"><input type=\"hidden\" name=\"id\" value=\"7\"/>"
      + "<input type=\"submit\" value=\"Buy\"/></form><hr/></body></html>", page );

    Element html = (Element) new Document( page ).getDocumentElement();
    assertEquals( "Tea & cake", new TMEXPath( "body/h1" ).getElement( html ).getString() );
    assertEquals( "Buy", new TMEXPath( "//input[@type='submit']" ).getElement( html ).getAttributeValue( "value" ) );
  }
}
