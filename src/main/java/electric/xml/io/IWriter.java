package electric.xml.io;

import electric.xml.io.schema.SchemaElement;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * writes java objects as XML below an element.
 */
public interface IWriter
{
	/**
	 * writes a value into this writer's own element, with its type named.
	 */
	void writeObject( Object value ) throws IOException;

	/**
	 * writes a value of any type as a child element, with its type named.
	 */
	void writeObject( String name, Object value ) throws IOException;

	void writeObject( String name, Object value, Type type ) throws IOException;

	/**
	 * writes a value as a child element; a non-null prefix qualifies the element.
	 */
	void writeObject( String prefix, String name, Object value, Type type ) throws IOException;

	/**
	 * writes a value as a child element that always names its type.
	 */
	void writeObjectDisablingTypeOmission( String prefix, String name, Object value, Type type ) throws IOException;

	/**
	 * writes a value as the element a schema element declares.
	 */
	void writeObject( SchemaElement element, Object value ) throws IOException;

	/**
	 * adds a child element and returns a writer for it.
	 */
	IWriter writeElement( String name ) throws IOException;

	Element getElement();

	/**
	 * returns true when every element written names its type.
	 */
	boolean getTypeOmissionDisabled();
}
