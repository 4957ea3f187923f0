/*
 * Builds a WML deck with the chained builder, checks the exact text including the XML declaration
 * and WML DOCTYPE, then parses it to check the public id and that serializing the parsed document
 * gives back the identical string.
 */
package electric.util.wml;

import static org.junit.Assert.assertEquals;

import electric.xml.Document;

import org.junit.Test;

public class WMLTest
{
	@Test
	public void buildsADeckThatReadsBack() throws Exception
	{
		WML deck = WML.newDocument();
		// title sets an attribute on the card and returns it, while paragraph and select return
		// new children, so the text and the select land inside the paragraph and the option inside
		// the select.
		deck.card( "menu" ).title( "Menu" ).paragraph().text( "Pick" ).select( "dish" ).option( "soup" ).text( "Soup" );
		String wml = deck.asString();
		assertEquals( "<?xml version=\"1.0\"?><!DOCTYPE wml PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\">"
			+ "<wml><card id=\"menu\" title=\"Menu\"><p>Pick<select name=\"dish\"><option value=\"soup\">Soup</option></select></p></card></wml>", wml );

		Document document = new Document( wml );
		assertEquals( "-//WAPFORUM//DTD WML 1.1//EN", document.getDoctype().getPublicId() );
		assertEquals( wml, document.toString() );
	}
}
