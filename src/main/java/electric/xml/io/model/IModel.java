package electric.xml.io.model;

import electric.xml.io.schema.SchemaException;

/**
 * a type whose content is described by a model of elements and attributes.
 */
public interface IModel
{
	/**
	 * returns the model of the type's content.
	 */
	All getModel() throws SchemaException;
}
