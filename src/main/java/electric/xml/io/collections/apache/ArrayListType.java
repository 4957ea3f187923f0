/*
 * Maps an ArrayList to and from XML as a flat sequence of item elements, one per element in
 * iteration order, and describes that shape as an XML Schema complexType named arraylist.
 * writeObject and readObject are inverses: each item's content is written and read as a general
 * object, so the writer and reader resolve each element's type per item rather than this class.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * The ArrayListType is a type that specifies how ArrayLists are serialized as xml
 */
public class ArrayListType extends Type
{
	public ArrayListType()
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
		DomUtils.setAttribute( complexType, "name", "arraylist" );
	
		Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
		
			Element element = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( element, "name", "item" );
			DomUtils.setAttribute( element, "minOccurs", "0" );
			DomUtils.setAttribute( element, "maxOccurs", "unbounded" );
			// The item type is whatever name getName resolves for Object, so the schema does not
			// constrain element types; minOccurs 0 lets an empty list validate.
			DomUtils.setAttribute( element, "type", getName( element, Object.class ) );
	}
	
	
	/*-----------------------------------------------------------------------------------------
	 * Serialization 
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the ArrayList instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// The cast throws ClassCastException if the object is not an ArrayList; an empty list
		// writes no item elements at all.
		Iterator iterator = ((ArrayList)object).iterator();
		while ( iterator.hasNext() )
		{
			writer.writeObject( "item", iterator.next() );
		}
	}
	
	/**
	 * Read the items of an ArrayList from the given reader
	 */
	public void readObject( IReader reader, Value returns ) throws IOException
	{
		IReader[] readers = reader.getReaders( "item" );
		
		// An ArrayList already held in returns is appended to rather than replaced, so prior
		// contents survive; only when it is null is a new list created and stored.
		ArrayList list = (ArrayList)returns.getObject();
		if ( list == null )
		{
			list = new ArrayList();
			returns.setObject( list );
		}
		
		for ( int i=0; i<readers.length; i++ )
			list.add( readers[i].readObject() );
	}
}
