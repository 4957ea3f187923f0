package electric.holder;

import java.lang.reflect.Field;

/**
 * a kind of holder classes, which carry out and in-out parameters.
 */
public interface IHolderType
{
	boolean isHolder( Class type );

	boolean isOut( Class type );

	boolean isInOut( Class type );

	/**
	 * returns the field that holds the value.
	 */
	Field getField( Class holderClass ) throws NoSuchFieldException;

	/**
	 * returns the name of the out holder class for a java type name, or null if there is none.
	 */
	String getOutHolderClassName( String className );

	String getInOutHolderClassName( String className );

	/**
	 * returns the java source of the out holder class for a java type name, or null.
	 */
	String getOutHolderJava( String className );

	String getInOutHolderJava( String className );
}
