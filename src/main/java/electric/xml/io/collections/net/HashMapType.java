/*
 * Turns a java.util.HashMap into two parallel Object[] arrays, "keys" then "values", and rebuilds
 * the map from them. writeSchema declares the matching complexType "HashMap", with both elements
 * typed as Object[]. writeObject and readObject leave array encoding to the inherited writeArray
 * and readArray, and a key is tied to its value only by sharing an index.
 */
package electric.xml.io.collections.net;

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
 * A Type for serializing & deserializing HashMaps
 */

public class HashMapType extends CollectionType
{	
	/**
	 * Override to write a schema for this type
	 */
	
	public void writeSchema( Element domTree ) throws SchemaException
	{
		Type	objectArrayType = getType( OBJECT_ARRAY_CLASS );
		String	prefix = getXSDPrefix( domTree );
		
		Element complexType = DomUtils.addElement( domTree, prefix, "complexType" );
		DomUtils.setAttribute( complexType, "name", "HashMap" );
		
		Element sequence = DomUtils.addElement( complexType, prefix, "sequence" );
		
		Element keys = DomUtils.addElement( sequence, prefix, "element" );
		DomUtils.setAttribute( keys, "name", "keys" );
		DomUtils.setAttribute( keys, "type", getName( objectArrayType.getNamespace(), objectArrayType.getName(), keys ) );
		
		Element values = DomUtils.addElement( sequence, prefix, "element" );		
		DomUtils.setAttribute( values, "name", "values" );
		DomUtils.setAttribute( values, "type", getName( objectArrayType.getNamespace(), objectArrayType.getName(), values ) );
	}

	/**
	 * Trigger the (de)serialization of the given object
	 */

	public void writeObject( IWriter writer, Object value ) throws IOException
	{
		HashMap	map = (HashMap)value;
		// Both arrays are sized from map.size() and the loop pulls exactly that many entries, so
		// {a=1, b=2} fills keys and values at matching indices in the map's iteration order.
		Object	keys[] = new Object[ map.size() ];
		Object	values[] = new Object[ map.size() ];
		
		Iterator entries = map.entrySet().iterator();
		
		for ( int i=0; i<keys.length; i++ )
		{
			Map.Entry entry = (Map.Entry)entries.next();
			keys[ i ] = entry.getKey();
			values[ i ] = entry.getValue();
		}

		writeArray( writer, "keys", keys );
		writeArray( writer, "values", values );
	}
	
	/**
	 * Trigger the (de)serialization of the given object
	 */

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// A map already held by value is filled in place; only a null one is replaced, by a new
		// HashMap that is stored back before any entry is read.
		HashMap map = (HashMap)value.getObject();
		if ( map == null )
		{
			value.setObject( map = new HashMap() );
		}
		
		Object keys[] = readArray( reader, "keys" );
		Object values[] = readArray( reader, "values" );
		
		// If "keys" is absent, readArray returns an empty array, so nothing is put.
		for ( int i=0; i<keys.length; i++ )
		{
			map.put( keys[ i ], values[ i ] );
		}
	}
}
