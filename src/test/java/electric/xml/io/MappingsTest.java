/*
 * Checks that a map file read into Mappings changes the names that types take on the wire. It also
 * checks that each collection family round-trips through literal writing and reading with the
 * expected schema type name. mapFile wraps schema fragments in a mappings root and writes them to
 * a temporary file whose path both tests pass to Mappings.
 */
package electric.xml.io;

import static org.junit.Assert.assertEquals;

import electric.util.Context;
import electric.xml.dom.DomUtils;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class MappingsTest
{
	static final String XSD = "http://www.w3.org/2001/XMLSchema";
	/**
	 * The root binds both the map and xsd prefixes, so the fragments given to mapFile may use
	 * either.
	 */
	static final String MAPPINGS = "<map:mappings xmlns:map='urn:electric:map' xmlns:xsd='" + XSD + "'>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The TemporaryFolder rule deletes the file after each test, so every call gets a fresh file.
	 */
	private String mapFile( String schemas ) throws Exception
	{
		File file = folder.newFile();
		Files.writeString( file.toPath(), MAPPINGS + schemas + "</map:mappings>" );
		return file.getPath();
	}

	@Test
	public void mapsAPackageAndAClassToNamesOnTheWireThroughAMapFile() throws Exception
	{
		Context context = new Context();
		context.setProperty( "electric.mappings", mapFile( "<xsd:schema targetNamespace='urn:people' map:package='electric.xml.io'/>"
			+ "<xsd:schema targetNamespace='urn:types'><xsd:complexType name='Human' map:class='electric.xml.io.Person'/></xsd:schema>" ) );
		// The new Mappings is not kept; the test expects its constructor to store the mappings
		// read from the "electric.mappings" file under the "serviceMappings" context property.
		new Mappings( context, Mappings.getDefault() );
		Mappings mappings = (Mappings) context.getProperty( "serviceMappings" );

		// A SOAP encoding style makes these namespaces encoded, which is what the xsi:type
		// attributes checked below rely on.
		Namespaces namespaces = new Namespaces( mappings, XSD, TypeMappingTest.SOAP_ENCODING );
		Person person = new Person();
		person.home = new Address();
		person.home.setCity( "Rome" );
		Element body = DomUtils.getTempElement( "body" );
		new EncodedWriter( body, namespaces ).writeObject( "p", person );

		Element p = DomUtils.getElement( body, "p" );
		Element home = DomUtils.getElement( p, "home" );
		// Person is named Human in urn:types by the class mapping. Address falls under the package
		// mapping, so it goes to urn:people and keeps its simple name.
		assertEquals( "urn:types:Human", DomUtils.getQName( p, DomUtils.getAttributeValue( p, XSD + "-instance", "type" ) ) );
		assertEquals( "urn:people:Address", DomUtils.getQName( home, DomUtils.getAttributeValue( home, XSD + "-instance", "type" ) ) );
		// The reader uses the same namespaces, so urn:types:Human resolves back to Person.
		assertEquals( "Rome", ((Person) new EncodedReader( body, namespaces ).readObject( "p" )).home.getCity() );
	}

	@Test
	public void writesAndReadsTheCollectionsOfEachFamily() throws Exception
	{
		// net starts from the defaults and adds HashMap and TreeSet types in urn:net, each with
		// its own type class; readMappings takes the file path.
		Mappings net = new Mappings( Mappings.getDefault() );
		net.readMappings( mapFile( "<xsd:schema targetNamespace='urn:net'>"
			+ "<xsd:complexType name='HashMap' map:class='java.util.HashMap' map:type='electric.xml.io.collections.net.HashMapType'/>"
			+ "<xsd:complexType name='TreeSet' map:class='java.util.TreeSet' map:type='electric.xml.io.collections.net.TreeSetType'/></xsd:schema>" ) );

		HashMap map = new HashMap();
		map.put( "k", Double.valueOf( 1.5 ) );
		map.put( Integer.valueOf( 2 ), "two" );
		com.sun.java.util.collections.ArrayList sunList = new com.sun.java.util.collections.ArrayList();
		sunList.add( "s" );
		com.sun.java.util.collections.HashMap sunMap = new com.sun.java.util.collections.HashMap();
		sunMap.putAll( map );
		com.sun.java.util.collections.TreeSet sunSet = new com.sun.java.util.collections.TreeSet();
		sunSet.add( "t" );
		Mappings standard = Mappings.getDefault();
		// Each row holds the mappings, the value, and the complexType name expected in its schema.
		// Under the standard mappings most names are lower case, Hashtable is named Map, and
		// TreeMap and the back-port classes keep mixed case.
		Object[][] cases = {
			{ standard, new java.util.ArrayList( Arrays.asList( "a", Integer.valueOf( 1 ) ) ), "arraylist" },
			{ standard, map, "hashmap" },
			{ standard, new HashSet( Arrays.asList( "a", "b" ) ), "hashset" },
			{ standard, new Hashtable( map ), "Map" },
			{ standard, new LinkedList( Arrays.asList( "a", "b" ) ), "linkedlist" },
			{ standard, new TreeSet( Arrays.asList( "b", "a" ) ), "treeset" },
			{ standard, new Vector( Arrays.asList( "a", "b" ) ), "vector" },
			{ standard, new TreeMap( java.util.Map.of( "b", "2", "a", "1" ) ), "TreeMap" },
			{ net, map, "HashMap" },
			{ net, new TreeSet( Arrays.asList( "b", "a" ) ), "TreeSet" },
			{ standard, sunList, "SunArrayList" },
			{ standard, sunMap, "SunHashMap" },
			{ standard, sunSet, "SunTreeSet" } };

		for( Object[] test : cases )
		{
			// An empty encoding style selects literal mode.
			Namespaces namespaces = new Namespaces( (Mappings) test[ 0 ], XSD, "" );
			Element body = DomUtils.getTempElement( "body" );
			new LiteralWriter( body, namespaces ).writeObject( "v", test[ 1 ] );
			// The tree is written to bytes and parsed again, so the reader sees only what the text
			// carries.
			Element parsed = DomUtils.getRoot( DomUtils.parse( DomUtils.getBytes( body.getOwnerDocument() ) ) );
			Object read = new LiteralReader( parsed, namespaces ).readObject( "v" );
			// The class is checked as well as equality: a HashMap read back as a Hashtable would
			// still be equal as a Map, but it would fail here.
			assertEquals( test[ 1 ].getClass(), read.getClass() );
			assertEquals( test[ 1 ], read );

			Element types = DomUtils.getTempElement( "types" );
			namespaces.getTypeWithJavaClass( test[ 1 ].getClass() ).appendSchema( types, false );
			// appendSchema is expected to add an xsd:schema whose first complexType carries the
			// expected name.
			Element complexType = DomUtils.getElement( DomUtils.getElement( types, XSD, "schema" ), XSD, "complexType" );
			assertEquals( test[ 2 ], complexType.getAttribute( "name" ) );
		}
	}
}
