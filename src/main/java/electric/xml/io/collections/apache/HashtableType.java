/*
 * Maps a Hashtable to and from XML as a sequence of item elements, each with a key child and a
 * value child, and describes that nesting as a complexType named Map with an anonymous inner type
 * for item. Writing enumerates keys and looks each value up; reading rebuilds the table pair by
 * pair, with keys and values treated as general objects.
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
import java.util.Hashtable;

import org.w3c.dom.Element;

/**
 * The HashtableType is a type that specifies how Hashtables are serialized as xml
 */
public class HashtableType extends Type
{
	public HashtableType()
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
		// The complexType name is Map here, unlike the lowercase class-specific names the other
		// collection types use.
		DomUtils.setAttribute( complexType, "name", "Map" );

		Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );

			Element item = DomUtils.addElement( sequence, xsdPrefix, "element" );
			DomUtils.setAttribute( item, "name", "item" );
			DomUtils.setAttribute( item, "minOccurs", "0" );
			DomUtils.setAttribute( item, "maxOccurs", "unbounded" );
		
				// complexType and sequence are reassigned to the anonymous type inside item, so
				// later additions go into the key/value sequence rather than the outer one.
				complexType = DomUtils.addElement( item, xsdPrefix, "complexType" );
				sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
				
					Element key = DomUtils.addElement( sequence, xsdPrefix, "element" );
					DomUtils.setAttribute( key, "name", "key" );
					DomUtils.setAttribute( key, "type", getName( key, Object.class ) );

					Element value = DomUtils.addElement( sequence, xsdPrefix, "element" );
					DomUtils.setAttribute( value, "name", "value" );
					DomUtils.setAttribute( value, "type", getName( value, Object.class ) );
	}
	

	/*-----------------------------------------------------------------------------------------
	 * Serialization 
	 *-----------------------------------------------------------------------------------------*/
	
	/**
	 * Write the Hashtable instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		Hashtable table = (Hashtable)object;
		Enumeration enumeration = table.keys();
		
		while ( enumeration.hasMoreElements() )
		{
			Object key = enumeration.nextElement();
			// Each value is fetched by key lookup rather than from an entry, so every key costs a
			// second hash probe.
			Object value = table.get( key );
			
			IWriter item = writer.writeElement( "item" );
			item.writeObject( "key", key );
			item.writeObject( "value", value );
		}
	}
	
	/**
	 * Read the entries of a Hashtable from the given reader
	 */
	public void readObject( IReader reader, Value value ) throws IOException
	{
		IReader[] readers = reader.getReaders( "item" );
		
		Hashtable table = (Hashtable)value.getObject();
		if ( table == null )
		{
			table = new Hashtable();
			value.setObject( table );
		}
		
		for ( int i=0; i<readers.length; i++ )
		{
			IReader item = readers[i];
			
			Object key = item.readObject( "key" );
			Object theValue = item.readObject( "value" );
			
			// Hashtable.put throws NullPointerException on a null key or value, so an item whose
			// key or value reads as null aborts reading; a repeated key keeps the last value.
			table.put( key, theValue );
		}
	}
}
