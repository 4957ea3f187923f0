/*
 * Drives DomUtils over a standard DOM: parsing bytes in a declared encoding, reading typed values,
 * adding and removing prefixed elements, and writing the tree back in the document's encoding. A
 * second test covers a missing number, an unbound prefix and an empty element.
 */
package electric.xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DomUtilsTest
{
	@Test
	public void editsAStandardDomAndWritesItInItsEncoding() throws Exception
	{
		Document doc = DomUtils.parse( "<?xml version='1.0' encoding='ISO-8859-1'?><a:shop xmlns:a='urn:a'><a:item id='1'>caf\u00e9</a:item><count> 7 </count></a:shop>".getBytes( "ISO-8859-1" ) );
		Element shop = DomUtils.getRoot( doc );
		assertEquals( "ISO-8859-1", DomUtils.getEncoding( doc ) );
		// The text is " 7 ", so getInt is expected to accept surrounding whitespace.
		assertEquals( 7, DomUtils.getInt( shop, "count" ) );
		Element item = DomUtils.getElement( shop, "urn:a", "item" );
		assertEquals( "1", DomUtils.getAttributeValue( item, "id" ) );

		Element price = DomUtils.addElement( item, "a", "price" );
		DomUtils.setDouble( price, Double.NEGATIVE_INFINITY );
		DomUtils.setAttribute( price, "a", "currency", "EUR" );
		// urn:b is declared nowhere, so getPrefix has to declare it; the written body shows it as
		// xmlns:n1 on the root.
		assertEquals( "urn:b:kind", DomUtils.getQName( price, DomUtils.getPrefix( price, "urn:b" ) + ":kind" ) );
		DomUtils.addElement( shop, DomUtils.newElement( DomUtils.newDocument(), item ) );
		DomUtils.removeElement( shop, "count" );
		// The children go from item, count to item, count, copy and then to item, copy, so index 2
		// is the copy: getElementAt counts from 1.
		assertEquals( Double.NEGATIVE_INFINITY, DomUtils.getDouble( DomUtils.getElementAt( shop, 2 ), "urn:a", "price" ), 0 );

		String item1 = "<a:item id=\"1\">caf\u00e9<a:price a:currency=\"EUR\">-INF</a:price></a:item>";
		String body = "<a:shop xmlns:a=\"urn:a\" xmlns:n1=\"urn:b\">\n  " + item1 + "\n  " + item1 + "\n</a:shop>";
		// The written form has no XML declaration until setWriteXMLDecl is set, indents each child
		// by two spaces, and writes negative infinity as -INF.
		assertEquals( body, new String( DomUtils.getBytes( doc ), "ISO-8859-1" ) );

		DomUtils.setWriteXMLDecl( doc, true );
		DomUtils.setEncoding( doc, "UTF-8" );
		assertEquals( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body, new String( DomUtils.getBytes( doc ), "UTF-8" ) );
	}

	@Test
	public void reportsMissingValuesAndUnboundPrefixes() throws Exception
	{
		Element root = DomUtils.getRoot( DomUtils.parse( "<r><n>x</n></r>" ) );
		try
		{
			DomUtils.getInt( root, "m" );
			fail();
		}
		catch( NumberFormatException expected )
		{
		}
		try
		{
			// The prefix "p" is bound nowhere in this document, so adding the element fails with
			// DOMException.
			DomUtils.addElement( root, "p", "c" );
			fail();
		}
		catch( DOMException expected )
		{
		}
		// An element with no text gives null, not an empty string.
		assertNull( DomUtils.getText( DomUtils.addElement( root, "empty" ) ) );
	}
}
