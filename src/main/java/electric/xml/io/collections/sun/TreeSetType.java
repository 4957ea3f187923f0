/*
 * Serializes a com.sun.java.util.collections TreeSet as one Object[] named "elements" and rebuilds
 * the set by adding each element read back. writeSchema declares the matching complexType
 * "SunTreeSet", with that single element typed as Object[]. The array passes through the inherited
 * writeArray and readArray.
 */
package electric.xml.io.collections.sun;

import com.sun.java.util.collections.TreeSet;

import electric.util.Value;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * A Type for serializing & deserializing TreeSets
 */

public class TreeSetType extends CollectionType
{	
	/**
	 * Override to write a schema for this type
	 */
	
	public void writeSchema( Element domTree ) throws SchemaException
	{
		Type	objectArrayType = getType( OBJECT_ARRAY_CLASS );
		String	prefix = getXSDPrefix( domTree );
		
		Element complexType = DomUtils.addElement( domTree, prefix, "complexType" );
		DomUtils.setAttribute( complexType, "name", "SunTreeSet" );
		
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
		// toArray yields the elements in the set's sorted order, so {3, 1, 2} is written as [1, 2,
		// 3].
		writeArray( writer, "elements", ((TreeSet)value).toArray() );
	}
	
	/**
	 * Trigger the (de)serialization of the given object
	 */

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// A set already in value is added to in place; otherwise a new TreeSet is stored first. An
		// absent "elements" element adds nothing, and repeated elements collapse.
		TreeSet set = (TreeSet)value.getObject();
		if ( set == null )
		{
			value.setObject( set = new TreeSet() );
		}
		
		Object objects[] = readArray( reader, "elements" );
		
		for ( int i=0; i<objects.length; i++ )
		{
			set.add( objects[ i ] );
		}
	}
}
