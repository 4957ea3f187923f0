/*
 * Maps a HashMap to and from XML as a sequence of item elements, each holding a key child and a
 * value child, and describes that nesting as a complexType named hashmap whose item element has an
 * anonymous complexType. Writing walks the entry set and reading rebuilds entries pair by pair,
 * with keys and values each written and read as general objects.
 */
package electric.xml.io.collections.apache;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * The HashMapType is a type that specifies how HashMaps are serialized as xml
 */
public class HashMapType extends Type
{
	public HashMapType()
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
		DomUtils.setAttribute( complexType, "name", "hashmap" );
	
			Element sequence = DomUtils.addElement( complexType, xsdPrefix, "sequence" );
			
				Element item = DomUtils.addElement( sequence, xsdPrefix, "element" );
				DomUtils.setAttribute( item, "name", "item" );
				DomUtils.setAttribute( item, "minOccurs", "0" );
				DomUtils.setAttribute( item, "maxOccurs", "unbounded" );
			
					// complexType and sequence are reused here for the anonymous inner type of
					// item; after this point they no longer refer to the outer hashmap definition.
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
	 * Write the HashMap instance into an element by writing its contents as objects
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		HashMap map = (HashMap)object;
		Iterator iterator = map.entrySet().iterator();
		
		while ( iterator.hasNext() )
		{
			Map.Entry entry = (Map.Entry)iterator.next();
			// Each entry gets its own item writer so the key and value land as siblings inside it;
			// the order of items follows HashMap iteration, which is unspecified.
			IWriter item = writer.writeElement( "item" );

			item.writeObject( "key", entry.getKey() );
			item.writeObject( "value", entry.getValue() );
		}
	}
	
	/**
	 * Read the entries of a HashMap from the given reader
	 */
	public void readObject( IReader reader, Value value ) throws IOException
	{
		IReader[] readers = reader.getReaders( "item" );
		
		// An existing map in value is filled in place; a new HashMap is created and stored only
		// when value holds null.
		HashMap map = (HashMap)value.getObject();
		if ( map == null )
		{
			map = new HashMap();
			value.setObject( map );
		}
		
		for ( int i=0; i<readers.length; i++ )
		{
			IReader item = readers[i];
			
			Object key = item.readObject( "key" );
			Object theValue = item.readObject( "value" );
			
			// With put, a key repeated in the XML keeps only the last value read for it, and an
			// existing map entry with the same key is overwritten.
			map.put( key, theValue );
		}
	}	
}
