/*
 * Maps a LinkedList to and from XML as a flat sequence of item elements in list order, and
 * describes that shape as a complexType named linkedlist. Each element is written and read as a
 * general object, and readObject appends items in document order, so the original ordering is
 * reproduced.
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
import java.util.LinkedList;

import org.w3c.dom.Element;

/**
 * The LinkedListType is a type that specifies how LinkedLists are serialized as xml
 */
public class LinkedListType extends Type
{
	public LinkedListType()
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
		DomUtils.setAttribute( complexType, "name", "linkedlist" );
	
		Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
		
			Element element = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( element, "name", "item" );
			DomUtils.setAttribute( element, "minOccurs", "0" );
			DomUtils.setAttribute( element, "maxOccurs", "unbounded" );
			// Using getName for Object leaves item types unconstrained in the schema; minOccurs 0
			// lets an empty list validate.
			DomUtils.setAttribute( element, "type", getName( element, Object.class ) );
	}
	
	
	/*-----------------------------------------------------------------------------------------
	 * Serialization 
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the LinkedList instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// The cast throws ClassCastException for anything but a LinkedList; an empty list produces
		// no item elements.
		Iterator iterator = ((LinkedList)object).iterator();
		while ( iterator.hasNext() )
		{
			writer.writeObject( "item", iterator.next() );
		}
	}
	
	/**
	 * Read the items of a LinkedList from the given reader
	 */
	public void readObject( IReader reader, Value returns ) throws IOException
	{
		IReader[] readers = reader.getReaders( "item" );
		
		// Items are appended to any LinkedList already in returns; a fresh one is created and
		// stored only when returns holds null.
		LinkedList list = (LinkedList)returns.getObject();
		if ( list == null )
		{
			list = new LinkedList();
			returns.setObject( list );
		}
		
		// Reading order follows getReaders, so element i of the list comes from the i-th item
		// reader.
		for ( int i=0; i<readers.length; i++ )
			list.add( readers[i].readObject() );
	}
}
