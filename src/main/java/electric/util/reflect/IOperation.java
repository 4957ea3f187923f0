package electric.util.reflect;

import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

/**
 * An operation that a request can call.
 */
public interface IOperation
{
  /**
   * returns the name of the java method
   */
  String getMethodName();

  /**
   * returns the name of the element that carries a request
   */
  String getRequestName();

  boolean isAsync();

  /**
   * returns the types of the arguments a request carries, in order
   */
  Type[] getArgTypes()
    throws SchemaException;
}
