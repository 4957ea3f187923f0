package electric.xml.io.collections.sun;

import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.schema.SchemaException;

import java.io.IOException;
import java.util.Vector;

/**
 * Abstract base type for all collection types which creates a type for an Object[]
 * as a dependency. Also provides writeArray and readArray for collection types to
 * write & read their contents.
 */

public abstract class CollectionType extends Type
{
	/**
	 * Shared empty result returned by readArray when the property is absent, so callers can loop
	 * over it without a null check.
	 */
	protected static final	Object[]	NO_OBJECTS = new Object[]{};
	protected static final	Class		OBJECT_ARRAY_CLASS = new Object[]{}.getClass();
	protected				Type		objectArrayType;	
	
	/**
	 * Constructor which sets inhibit to true for any collection
	 * which uses this class as a base type.
	 */
	
	public CollectionType()
	{
		setInhibit( true );
	}
	
	/**
	 * Caches and returns the type for Object[]
	 */
	
	private Type getObjectArrayType()
	{
		// A null cache means either first use or an earlier lookup that failed, so the lookup is
		// retried.
		if ( objectArrayType != null )
		{
			return objectArrayType;
		}
		
		// A SchemaException is swallowed here, leaving the result null; callers then pass null on
		// to the writer or reader.
		try
		{
			objectArrayType = getType( OBJECT_ARRAY_CLASS );
		}
		catch ( SchemaException e )
		{
		}
		
		return objectArrayType;
	}	
		
	/**
	 * Override to add the type for Object[] as a dependency
	 */

	public void addDependencies( Vector dependencies )
	{
		try
		{
			// This bypasses the cache and looks the type up again; any failure is printed rather
			// than rethrown.
			dependencies.addElement( getType( OBJECT_ARRAY_CLASS ) );
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
		}
	}

	/**
	 * Write the given array
	 */

	public void writeArray( IWriter writer, String property, Object[] array ) throws IOException
	{
		writer.writeObject( property, array, getObjectArrayType() );
	}
	
	/**
	 * Read an array
	 */

	public Object[] readArray( IReader reader, String property ) throws IOException
	{
		IReader temp = reader.getReader( property );
		// An absent property reads as an empty array rather than null.
		return temp == null ? NO_OBJECTS : (Object[])temp.readObject( getObjectArrayType() );
	}
}
