package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import org.w3c.dom.Element;

/**
 * reaches the value of a schema element or attribute inside a java object.
 */
public interface IAccessor
{
	/**
	 * returns the value held by object.
	 */
	Object get( Object object, Type type ) throws Exception;

	/**
	 * stores a value, or the object of a Value, into the object held by target.
	 */
	void set( Value target, Object value, Type type ) throws Exception;

	/**
	 * adds the java member that holds the value to a generated class.
	 */
	void writeJava( JavaSource source, String javaType ) throws SchemaException;

	/**
	 * records the java member on a schema declaration.
	 */
	void annotateSchema( Element element ) throws SchemaException;
}
