/*
 * Round-trips a Person bean in literal and SOAP-encoded styles, first directly and then through
 * schemas written out and read into fresh Namespaces. Further tests cover direct field access,
 * encoded href references, and the SchemaException raised by wrong values and unknown types.
 * assertPerson is shared with SchemaTest.
 */
package electric.xml.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.w3c.dom.Element;

public class TypeMappingTest
{
	static final String XSD = "http://www.w3.org/2001/XMLSchema";
	static final String SOAP_ENCODING = "http://schemas.xmlsoap.org/soap/encoding/";

	@Test
	public void writesABeanLiteralAndEncodedAndReadsItBackAlsoThroughItsSchema() throws Exception
	{
		Person person = new Person();
		// The ampersand checks that text is escaped on writing and restored on reading.
		person.name = "Ann & Bob";
		person.age = 42;
		person.score = 1.5;
		person.active = true;
		person.born = new Date( 1000000000000L );
		person.lucky = new int[]{ 3, 7 };
		person.home = new Address();
		person.home.setCity( "Oslo" );
		person.home.setZip( 150 );
		// The list mixes a String and an Integer, so each item's type must survive the round trip.
		person.tags = new ArrayList( List.of( "x", 2 ) );
		person.pet = new Person.Pet();
		person.pet.kind = "cat";

		// The empty style selects literal writers and readers; SOAP_ENCODING selects encoded ones.
		for( String style : new String[]{ "", SOAP_ENCODING } )
		{
			boolean encoded = style.length() > 0;
			Namespaces namespaces = new Namespaces( Mappings.getDefault(), XSD, style );
			Element body = DomUtils.getTempElement( "body" );
			(encoded ? new EncodedWriter( body, namespaces ) : new LiteralWriter( body, namespaces )).writeObject( "person", person );
			Element parsed = DomUtils.getRoot( DomUtils.parse( DomUtils.getBytes( body.getOwnerDocument() ) ) );
			Element lucky = DomUtils.getElement( DomUtils.getElement( parsed, "person" ), "lucky" );
			String arrayType = DomUtils.getAttributeValue( lucky, SOAP_ENCODING, "arrayType" );
			// Only encoded arrays carry soapenc:arrayType; for the two lucky numbers it must
			// resolve to xsd:int[2]. In literal mode the attribute is absent and the expected
			// value is null.
			assertEquals( encoded ? XSD + ":int[2]" : null, arrayType == null ? null : DomUtils.getQName( lucky, arrayType ) );
			IReader reader = encoded ? new EncodedReader( parsed, namespaces ) : new LiteralReader( parsed, namespaces );
			assertPerson( person, (Person) reader.readObject( "person" ) );

			// write the schemas of the bean and the types it uses, read them into other namespaces
			Type type = namespaces.getTypeWithJavaClass( Person.class );
			Element types = DomUtils.getTempElement( "types" );
			Vector dependencies = new Vector();
			dependencies.addElement( type );
			// A worklist: addDependencies appends the types a type uses, and the vector grows
			// while it is walked. The indexOf check skips a type already handled at an earlier
			// position, and standard types are never written.
			for( int i = 0; i < dependencies.size(); i++ )
			{
				Type dependency = (Type) dependencies.elementAt( i );
				if( !dependency.isStandard() && dependencies.indexOf( dependency ) == i )
				{
					dependency.appendSchema( types, false );
					dependency.addDependencies( dependencies );
				}
			}
			// These namespaces hold the default mappings plus only what the read schemas declare.
			Namespaces read = new Namespaces( Mappings.getDefault(), XSD, style );
			Elements schemas = DomUtils.getElements( DomUtils.getRoot( DomUtils.parse( DomUtils.getBytes( types ) ) ), "schema" );
			// The bean and the types it pulls in are expected to span exactly three schema
			// elements.
			assertEquals( 3, schemas.size() );
			while( schemas.hasMoreElements() )
				read.readSchema( schemas.next() );

			Type readType = read.getTypeWithQName( type.getQName() );
			assertEquals( Person.class, readType.getJavaClass() );
			body = DomUtils.getTempElement( "body" );
			(encoded ? new EncodedWriter( body, read ) : new LiteralWriter( body, read )).writeObject( "person", person, readType );
			reader = encoded ? new EncodedReader( body, read ) : new LiteralReader( body, read );
			Person back = (Person) reader.getReader( "person" ).readObject( readType );
			assertPerson( person, back );
			// pet is checked here because assertPerson does not compare it.
			assertEquals( "cat", back.pet.kind );
		}
	}

	/**
	 * Compares every field except pet; expected.home must be non-null or the home check throws
	 * NullPointerException.
	 */
	static void assertPerson( Person expected, Person actual )
	{
		assertEquals( expected.name, actual.name );
		assertEquals( expected.age, actual.age );
		assertEquals( expected.score, actual.score, 0 );
		assertEquals( expected.active, actual.active );
		assertEquals( expected.born, actual.born );
		assertArrayEquals( expected.lucky, actual.lucky );
		assertEquals( expected.home.getCity(), actual.home.getCity() );
		assertEquals( expected.home.getZip(), actual.home.getZip() );
		assertEquals( expected.tags, actual.tags );
	}

	@Test
	public void directFieldAccessAlsoWritesPrivateFields() throws Exception
	{
		Address address = new Address();
		// Address has accessors for city and zip but not for note. With direct field access on,
		// the writer is expected to write two child elements, and one without it.
		for( boolean direct : new boolean[]{ false, true } )
		{
			Mappings.setDirectFieldAccess( direct );
			try
			{
				Element body = DomUtils.getTempElement( "body" );
				new LiteralWriter( body, new Namespaces( Mappings.getDefault(), XSD, "" ) ).writeObject( "a", address );
				assertEquals( direct ? 2 : 1, DomUtils.getElements( DomUtils.getElement( body, "a" ) ).size() );
			}
			finally
			{
				// The flag is static on Mappings, so it is reset after each pass to keep it from
				// reaching other tests.
				Mappings.setDirectFieldAccess( false );
			}
		}
	}

	@Test
	public void followsEncodedReferences() throws Exception
	{
		// p refers to id 1, which exists; q refers to id 2, which does not, so reading q must
		// fail.
		Element body = DomUtils.getRoot( DomUtils.parse( "<body xmlns:xsi='" + XSD + "-instance' xmlns:xsd='" + XSD + "'>"
			+ "<p href='#1'/><q href='#2'/><v id='1' xsi:type='xsd:int'>5</v></body>" ) );
		EncodedReader reader = new EncodedReader( body, new Namespaces( Mappings.getDefault(), XSD, SOAP_ENCODING ) );
		assertEquals( Integer.valueOf( 5 ), reader.readObject( "p" ) );
		try
		{
			reader.readObject( "q" );
			fail();
		}
		catch( SchemaException expected )
		{
		}
	}

	@Test
	public void valuesOfTheWrongTypeAndUnknownTypesRaiseSchemaException() throws Exception
	{
		Namespaces namespaces = new Namespaces( Mappings.getDefault(), XSD, "" );
		Type intType = namespaces.getTypeWithJavaClass( int.class );
		try
		{
			// A String given with the int type cannot be written and raises SchemaException.
			new LiteralWriter( DomUtils.getTempElement( "body" ), namespaces ).writeObject( "n", "seven", intType );
			fail();
		}
		catch( SchemaException expected )
		{
		}

		// n holds text that is not an int, m names the undeclared type t:Nope, and o is nil, which
		// reads as null.
		Element body = DomUtils.getRoot( DomUtils.parse( "<body xmlns:xsi='" + XSD + "-instance' xmlns:t='urn:t'><n>seven</n><m xsi:type='t:Nope'/><o xsi:nil='true'/></body>" ) );
		LiteralReader reader = new LiteralReader( body, namespaces );
		assertNull( reader.readObject( "o" ) );
		try
		{
			reader.getReader( "n" ).readObject( intType );
			fail();
		}
		catch( SchemaException expected )
		{
		}
		try
		{
			reader.readObject( "m" );
			fail();
		}
		catch( SchemaException expected )
		{
		}
	}
}
