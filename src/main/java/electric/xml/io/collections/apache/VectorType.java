/*
 * Maps a Vector to and from XML as a flat sequence of item elements in index order, and describes
 * that shape as a complexType named vector. Each element is written and read as a general object,
 * and readObject appends them in document order, so a round trip keeps positions.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The VectorType is a type that specifies how Vectors are serialized as xml
 */
public class VectorType extends Type
{
	public VectorType()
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
		DomUtils.setAttribute( complexType, "name", "vector" );
	
		Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
		
			Element element = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( element, "name", "item" );
			DomUtils.setAttribute( element, "minOccurs", "0" );
			DomUtils.setAttribute( element, "maxOccurs", "unbounded" );
			DomUtils.setAttribute( element, "type", getName( element, Object.class ) );
	}   
	

	/*-----------------------------------------------------------------------------------------
	 * Serialization 
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the Vector instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// elements() enumerates from index 0 upward, so item order in the XML matches vector
		// order.
		Enumeration enumeration = ((Vector)object).elements();
		
		while ( enumeration.hasMoreElements() )
		{
			writer.writeObject( "item", enumeration.nextElement() );
		}
	}
	
	/**
	 * Read the items of a Vector from the given reader
	 */
	@SuppressWarnings("unchecked")
	public void readObject( IReader reader, Value returns ) throws IOException
	{
		Vector vector = (Vector)returns.getObject();
		// The readers are fetched before the null check because their count sets a new Vector's
		// initial capacity; for example five items give capacity 5 and no growth while filling.
		IReader[] readers = reader.getReaders( "item" );
		
		if ( vector == null )
		{
			vector = new Vector<Object>( readers.length );
			returns.setObject( vector );
		}
		
		// An existing Vector in returns keeps its contents and gets the new items appended after
		// them.
		for ( int i=0; i<readers.length; i++ )
			vector.addElement( readers[i].readObject() );
	}
}
