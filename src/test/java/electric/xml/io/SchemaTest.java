/*
 * Reads a schema that uses an element reference, a model group, an attribute group and a local
 * element with an anonymous type, then writes a Person with the resulting Member type. It checks
 * the exact XML, reads the XML back with the same type, and checks which top-level items the
 * type's written schema holds.
 */
package electric.xml.io;

import static org.junit.Assert.assertEquals;

import electric.xml.dom.DomUtils;
import electric.xml.dom.WriterUtils;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import org.junit.Test;
import org.w3c.dom.Element;

public class SchemaTest
{
	/**
	 * elementFormDefault qualified puts name, score and city in urn:club. home is declared form
	 * unqualified, so it has no namespace. age and active come in through the attribute group as
	 * attributes without a namespace.
	 */
	static final String SCHEMA = "<xsd:schema xmlns:xsd='http://www.w3.org/2001/XMLSchema' xmlns:map='urn:electric:map' xmlns:t='urn:club' targetNamespace='urn:club' elementFormDefault='qualified'>"
		+ "<xsd:complexType name='Member' map:class='electric.xml.io.Person'><xsd:sequence><xsd:element ref='t:name'/><xsd:group ref='t:money'/>"
		+ "<xsd:element name='home' minOccurs='0' form='unqualified'><xsd:complexType map:class='electric.xml.io.Address'><xsd:sequence>"
		+ "<xsd:element name='city' type='xsd:string'/></xsd:sequence></xsd:complexType></xsd:element></xsd:sequence><xsd:attributeGroup ref='t:stats'/></xsd:complexType>"
		+ "<xsd:element name='name' type='xsd:string'/>"
		+ "<xsd:attributeGroup name='stats'><xsd:attribute name='age' type='xsd:int'/><xsd:attribute name='active' type='xsd:boolean'/></xsd:attributeGroup>"
		+ "<xsd:group name='money'><xsd:sequence><xsd:element name='score' type='xsd:double'/></xsd:sequence></xsd:group></xsd:schema>";

	@Test
	public void readsReferencesLocalElementsAndGroupsAndSerialisesAnInstance() throws Exception
	{
		Namespaces namespaces = new Namespaces( Mappings.getDefault(), TypeMappingTest.XSD, "" );
		namespaces.readSchema( DomUtils.getRoot( DomUtils.parse( SCHEMA ) ) );
		Type member = namespaces.getTypeWithQName( "urn:club:Member" );

		Person person = new Person();
		person.name = "Eve";
		person.age = 30;
		person.active = true;
		person.score = 2.5;
		person.home = new Address();
		person.home.setCity( "Kyiv" );
		Element body = DomUtils.getTempElement( "body" );
		new LiteralWriter( body, namespaces ).writeObject( "m", person, member );
		// n0 is the prefix the writer picked for urn:club. Fields the schema does not name, such
		// as born, lucky and zip, are not written.
		assertEquals( "<body xmlns:n0=\"urn:club\"><m active=\"true\" age=\"30\"><n0:name>Eve</n0:name><n0:score>2.5</n0:score>"
			+ "<home><n0:city>Kyiv</n0:city></home></m></body>", WriterUtils.toString( body, -1 ) );

		// getReader selects m, and readObject is given the Member type explicitly.
		Person read = (Person) new LiteralReader( body, namespaces ).getReader( "m" ).readObject( member );
		// zip was never written, so both sides hold the default 0; born, lucky and tags are null
		// on both sides.
		TypeMappingTest.assertPerson( person, read );

		// the written schema holds the referenced element and groups beside the type
		Element types = DomUtils.getTempElement( "types" );
		member.appendSchema( types, false );
		Element schema = DomUtils.getFirstElement( types );
		assertEquals( "complexType element group attributeGroup", names( schema ) );
	}

	/**
	 * Joins the local names of the element children with single spaces; a parent with no element
	 * children gives "".
	 */
	private static String names( Element parent )
	{
		String names = "";
		for( Element child = DomUtils.getFirstElement( parent ); child != null; child = DomUtils.getNextElement( child ) )
			names += (names.length() == 0 ? "" : " ") + child.getLocalName();
		return names;
	}
}
