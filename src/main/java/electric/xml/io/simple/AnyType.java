package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * xsd:anyType, mapped to Object: a value is written as the type of its own class and read as
 * the type its element names.
 */
public class AnyType extends Type
{
	public AnyType()
	{
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		if( object != null && object.getClass() != Object.class )
			namespaces.getTypeWithJavaClass( object.getClass() ).writeObject( writer, object );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		value.setObject( reader.readObject() );
	}
}
