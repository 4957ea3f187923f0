/*
 * Checks that the library's own DOM, made through Implementation, answers standard org.w3c.dom
 * calls for namespaced creation, lookup, import, cloning and removal. It then hands the tree to
 * the JDK transformer and checks that the written text parses back to the same root.
 */
package electric.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ImplementationTest
{
	@Test
	public void standardDomViewOfTheOwnTree() throws Exception
	{
		org.w3c.dom.Document document = new Implementation().createDocument( "urn:x", "p:root", null );
		Element root = document.getDocumentElement();
		Element child = document.createElementNS( "urn:x", "p:child" );
		root.appendChild( child );
		child.setAttributeNS( "urn:y", "q:a", "1" );
		child.appendChild( document.createTextNode( "t" ) );
		// The lookup matches on namespace and local name, so "child" finds the element created as
		// p:child.
		assertSame( child, root.getElementsByTagNameNS( "urn:x", "child" ).item( 0 ) );
		assertEquals( "urn:x", child.getNamespaceURI() );
		assertEquals( "child", child.getLocalName() );
		assertEquals( "1", child.getAttributeNS( "urn:y", "a" ) );
		assertEquals( "p:root", root.getNodeName() );

		org.w3c.dom.Document jdk = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( "<j k=\"v\"><i/>x</j>" ) ) );
		Node imported = document.importNode( jdk.getDocumentElement(), true );
		root.insertBefore( imported, child );
		Node copy = child.cloneNode( true );
		root.removeChild( child );
		root.appendChild( copy );
		// The expected text declares xmlns:p once on the root and xmlns:q on the child whose
		// attribute needs it; the imported JDK element keeps no namespace.
		assertEquals( "<p:root xmlns:p=\"urn:x\"><j k=\"v\"><i/>x</j><p:child xmlns:q=\"urn:y\" q:a=\"1\">t</p:child></p:root>", document.toString() );

		StringWriter written = new StringWriter();
		TransformerFactory.newDefaultInstance().newTransformer().transform( new DOMSource( document ), new StreamResult( written ) );
		// Only the two root elements are compared, so a declaration the transformer writes ahead
		// of the root plays no part.
		assertEquals( root.toString(), new Document( written.toString() ).getDocumentElement().toString() );
	}
}
