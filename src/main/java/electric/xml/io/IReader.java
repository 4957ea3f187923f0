package electric.xml.io;

import electric.util.Value;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * reads java objects from XML written by an IWriter.
 */
public interface IReader
{
	/**
	 * returns a reader for the first child element of the name, or null.
	 */
	IReader getReader( String name );

	/**
	 * returns readers for all the child elements of the name.
	 */
	IReader[] getReaders( String name );

	/**
	 * returns the value of this element's attribute of the name, or null.
	 */
	Object getProperty( String name );

	/**
	 * reads this element as the type it names.
	 */
	Object readObject() throws IOException;

	/**
	 * reads the child element of the name, or returns null if there is none.
	 */
	Object readObject( String name ) throws IOException;

	/**
	 * reads this element as the given type, or as the type it names itself.
	 */
	Object readObject( Type type ) throws IOException;

	Value readValue( Type type ) throws IOException;

	Element getElement();
}
