/*
 * Serializes a com.sun.java.util.collections ArrayList as one Object[] named "elements" and
 * rebuilds the list by appending each element read back. Its schema is the complexType
 * "SunArrayList", whose single element is typed as Object[]. Array encoding goes through the
 * inherited writeArray and readArray.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.ArrayList;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A Type for serializing & deserializing ArrayLists
 */

public class ArrayListType extends CollectionType
{	
	/**
	 * Override to write a schema for this type
	 */
	
	public void writeSchema( Element domTree ) throws SchemaException
	{
		Type	objectArrayType = getType( OBJECT_ARRAY_CLASS );
		String	prefix = getXSDPrefix( domTree );
		
		Element complexType = DomUtils.addElement( domTree, prefix, "complexType" );
		DomUtils.setAttribute( complexType, "name", "SunArrayList" );
		
		Element sequence = DomUtils.addElement( complexType, prefix, "sequence" );
		
		Element objects = DomUtils.addElement( sequence, prefix, "element" );
		DomUtils.setAttribute( objects, "name", "elements" );
		DomUtils.setAttribute( objects, "type", getName( objectArrayType.getNamespace(), objectArrayType.getName(), objects ) );
	}

	/**
	 * Trigger the (de)serialization of the given object
	 */

	public void writeObject( IWriter writer, Object value ) throws IOException
	{
		// toArray keeps list order, so [x, y] is written in that order and appended back in that
		// order on reading.
		writeArray( writer, "elements", ((ArrayList)value).toArray() );
	}
	
	/**
	 * Trigger the (de)serialization of the given object
	 */

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// An existing list in value is appended to, not cleared, so its old elements stay ahead of
		// the read ones; a null one is replaced by a new list stored back first.
		ArrayList list = (ArrayList)value.getObject();
		if ( list == null )
		{
			value.setObject( list = new ArrayList() );
		}
		
		Object objects[] = readArray( reader, "elements" );
		for ( int i=0; i<objects.length; i++ )
		{
			list.add( objects[ i ] );
		}
	}
}
