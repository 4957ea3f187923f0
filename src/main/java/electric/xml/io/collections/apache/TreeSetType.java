/*
 * Maps a TreeSet to and from XML as a flat sequence of item elements and describes that shape as a
 * complexType named treeset. Writing emits members in the set's sorted order; reading adds each
 * item back, so the set re-sorts them regardless of document order.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Iterator;
import java.util.TreeSet;

import org.w3c.dom.Element;

/**
 * The TreeSetType is a type that specifies how TreeSets are serialized as xml
 */
public class TreeSetType extends Type
{
	public TreeSetType()
	{
		setInhibit(true);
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
		DomUtils.setAttribute( complexType, "name", "treeset" );
	
		Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
		
			Element element = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( element, "name", "item" );
			DomUtils.setAttribute( element, "minOccurs", "0" );
			DomUtils.setAttribute( element, "maxOccurs", "unbounded" );
			// The item type is the name getName resolves for Object; minOccurs 0 admits an empty
			// set.
			DomUtils.setAttribute( element, "type", getName( element, Object.class ) );
	}
	
	
	/*-----------------------------------------------------------------------------------------
	 * Serialization 
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the TreeSet instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Iterator iterator = ((TreeSet)object).iterator();
		while ( iterator.hasNext() )
		{
			writer.writeObject( "item", iterator.next() );
		}
	}
	
	/**
	 * Read the items of a TreeSet from the given reader
	 */
	public void readObject( IReader reader, Value returns ) throws IOException
	{
		IReader[] readers = reader.getReaders( "item" );
		
		TreeSet set = (TreeSet)returns.getObject();
		if ( set == null )
		{
			// A new TreeSet uses natural ordering, so a set written with a custom comparator is
			// rebuilt with natural ordering unless returns already holds a set.
			set = new TreeSet();
			returns.setObject( set );
		}
		
		// TreeSet.add compares each item with those already present, so items that are not
		// mutually comparable throw ClassCastException, and items that compare equal are kept
		// once.
		for ( int i=0; i<readers.length; i++ )
			set.add( readers[i].readObject() );
	}
}
