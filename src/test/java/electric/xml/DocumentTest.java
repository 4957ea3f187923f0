/*
 * parses XML holding a doctype, a processing instruction, a comment, CDATA, an entity and two
 * namespaces, expects it to write back unchanged, then edits the tree, writes it to a file and
 * parses it again to the same text. Other tests check that a parse error names its line and
 * column, and how getPrefix finds a declared prefix or declares a new one on the top element.
 */
package electric.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class DocumentTest
{
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE order SYSTEM \"order.dtd\"><?style sheet?>"
		+ "<order xmlns=\"urn:o\" xmlns:p=\"urn:p\" id=\"7\"><!--note--><p:item n=\"1\">a &amp; b</p:item>"
		+ "<item><![CDATA[<x>]]></item><total/></order>";

	@Test
	public void parsesChangesAndWritesBack() throws Exception
	{
		Document document = new Document( XML );
		assertEquals( XML, document.toString() );

		Element order = (Element) document.getDocumentElement();
		// getElementAt counts elements from 1, skipping the comment: 1 is p:item, 2 the unprefixed
		// item in the default namespace urn:o, 3 total.
		Element item = order.getElementAt( 1 );
		assertEquals( "urn:p", item.getNamespace() );
		assertEquals( "urn:o", order.getElementAt( 2 ).getNamespace() );
		// getString gives the text with &amp; decoded to &.
		assertEquals( "a & b", item.getString() );
		assertSame( document.getDoctype(), document.getFirstChild() );
		assertEquals( "order.dtd", document.getDoctype().getSystemId() );

		// with the comment gone, total moves before p:item, so element 3 becomes the unprefixed
		// item, and adding p:item to it moves it inside, after the CDATA.
		order.removeChild( order.getFirstChild() );
		order.insertBefore( order.getElementAt( 3 ), item );
		order.getElementAt( 3 ).addChild( item );
		item.removeAttribute( "n" );
		// the quotes in this value are written as &quot; and come back as plain quotes on reading.
		item.setAttribute( "q", "\"2\"" );
		order.setAttribute( new Attribute( "id", "8" ) );
		String changed = "<order xmlns=\"urn:o\" xmlns:p=\"urn:p\" id=\"8\"><total/>"
			+ "<item><![CDATA[<x>]]><p:item q=\"&quot;2&quot;\">a &amp; b</p:item></item></order>";
		// the declaration, doctype and processing instruction stay ahead of the changed element.
		assertTrue( document.toString(), document.toString().endsWith( "?>" + changed ) );

		File file = File.createTempFile( "document", ".xml" );
		try( OutputStream stream = new FileOutputStream( file ) )
		{
			document.write( stream );
		}

		Document read = new Document( file );
		file.delete();
		assertEquals( document.toString(), read.toString() );
		assertEquals( "\"2\"", read.getDocumentElement().getElementsByTagNameNS( "urn:p", "item" ).item( 0 ).getAttributes().getNamedItem( "q" ).getNodeValue() );
	}

	@Test
	public void malformedXmlGivesItsPlace()
	{
		try
		{
			new Document( "<a>\n  <b></a>" );
			fail();
		}
		catch( ParseException exception )
		{
			// in the second line, two spaces and <b></ come before the a of the closing tag, so
			// the mismatch is at column 8.
			assertTrue( exception.getMessage(), exception.getMessage().endsWith( "at line 2, column 8" ) );
		}
	}

	@Test
	public void prefixIsFoundOrDeclaredOnTheTopElement() throws Exception
	{
		Document document = new Document( "<a xmlns:x=\"urn:x\"><b/></a>" );
		Element b = ((Element) document.getDocumentElement()).getElementAt( 1 );
		// urn:x is already declared as x on a, so the suggested y is not used.
		assertEquals( "x", b.getPrefix( "urn:x", "y" ) );
		assertEquals( "", b.getPrefix( "", null ) );
		// with no declaration for urn:z and the suggested x already bound to urn:x, the result is
		// n0, declared on the top element.
		assertEquals( "n0", b.getPrefix( "urn:z", "x" ) );
		assertEquals( "urn:z", document.getDocumentElement().getAttributeNS( IDOMConstants.XMLNS_NAMESPACE, "n0" ) );
		// y was never declared, since the first call used the existing x.
		assertNull( b.getNamespace( "y" ) );
	}
}
