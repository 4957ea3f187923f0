/*
 * Maps a HashSet to and from XML as a flat sequence of item elements and describes that shape as a
 * complexType named hashset. Each member is written and read as a general object, and items appear
 * in HashSet iteration order, which is unspecified.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The HashSetType is a type that specifies how HashSets are serialized as xml
 */
public class HashSetType extends Type
{
	public HashSetType()
	{
		setInhibit( true );
	}
	
	/*-----------------------------------------------------------------------------------------
	 * Schema Manipulation
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the schema definition for this type into the given schema document
	 */
	public void writeSchema( Element schema ) throws SchemaException
	{
		String xsdPrefix = getXSDPrefix( schema );
		
		Element complexType = DomUtils.addElement( schema, xsdPrefix, "complexType" );
		DomUtils.setAttribute( complexType, "name", "hashset" );
	
		Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
		
			Element element = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( element, "name", "item" );
			DomUtils.setAttribute( element, "minOccurs", "0" );
			DomUtils.setAttribute( element, "maxOccurs", "unbounded" );
			// The item type is the name getName gives for Object, and minOccurs 0 allows an empty
			// set.
			DomUtils.setAttribute( element, "type", getName( element, Object.class ) );
	}
	
	
	/*-----------------------------------------------------------------------------------------
	 * Serialization 
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the HashSet instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Iterator iterator = ((HashSet)object).iterator();
		while ( iterator.hasNext() )
		{
			writer.writeObject( "item", iterator.next() );
		}
	}
	
	/**
	 * Read the items of a HashSet from the given reader
	 */
	public void readObject( IReader reader, Value returns ) throws IOException
	{
		IReader[] readers = reader.getReaders( "item" );
		
		// An existing set in returns is added to in place; a new HashSet is made and stored only
		// when it is null.
		HashSet set = (HashSet)returns.getObject();
		if ( set == null )
		{
			set = new HashSet();
			returns.setObject( set );
		}
		
		// add drops items equal to one already present, so the set can end up smaller than the
		// number of item elements; for example three items reading as a, b, a give a set of two.
		for ( int i=0; i<readers.length; i++ )
			set.add( readers[i].readObject() );
	}
}
