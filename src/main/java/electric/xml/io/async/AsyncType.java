/*
 * Serializes nothing in either direction: writing leaves the writer untouched and reading leaves
 * the returned Value as it was, so objects of this type carry no XML content.
 */
package electric.xml.io.async;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

public class AsyncType extends Type
{
	/**
	 * Writes nothing
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		//do nothing
	}
	
	/**
	 * Reads nothing
	 */
	public void readObject( IReader reader, Value returns ) throws IOException
	{
		//do nothing
	}
}
