/*
 * Recognises holder classes by the marker interfaces IOut and IInOut, and reads the public value
 * field of a holder. It also derives, for a held type, both the holder's class name and the Java
 * source that declares it. getHolderJava builds its source around the name getHolderClassName
 * gives, so the generated class has exactly the name the matching getter returns.
 */
package electric.util.holder;

import electric.holder.IHolderType;
import electric.util.java.JavaArgument;
import electric.util.java.JavaConstructor;
import electric.util.java.JavaField;
import electric.util.java.JavaSource;
import electric.util.string.Strings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * the default holders: a class with a public value field that implements IOut or IInOut,
 * named after the held type in a package below electric.util.holder; String[] is held by
 * electric.util.holder.java.lang.ArrayOfStringOut and ArrayOfStringInOut.
 */
public class GLUEHolderType implements IHolderType
{
	public boolean isHolder( Class type )
	{
		return isOut( type ) || isInOut( type );
	}

	public boolean isOut( Class type )
	{
		return IOut.class.isAssignableFrom( type );
	}

	public boolean isInOut( Class type )
	{
		return IInOut.class.isAssignableFrom( type );
	}

	public Field getField( Class holderClass ) throws NoSuchFieldException
	{
		return holderClass.getField( "value" );
	}

	public String getOutHolderClassName( String className )
	{
		return getHolderClassName( className, "Out" );
	}

	public String getInOutHolderClassName( String className )
	{
		return getHolderClassName( className, "InOut" );
	}

	public String getOutHolderJava( String className )
	{
		return getHolderJava( className, "Out" );
	}

	public String getInOutHolderJava( String className )
	{
		return getHolderJava( className, "InOut" );
	}

	/**
	 * e.g. "java.lang.String[]" and "Out" give "electric.util.holder.java.lang.ArrayOfStringOut".
	 */
	private static String getHolderClassName( String className, String kind )
	{
		String local = className;
		String prefix = "";
		// Each trailing "[]" adds one "ArrayOf", so "int[][]" becomes local "int" with prefix
		// "ArrayOfArrayOf".
		while( local.endsWith( "[]" ) )
		{
			local = local.substring( 0, local.length() - 2 );
			prefix += "ArrayOf";
		}

		String packageName = Strings.getJavaPackage( local );
		String holderName = prefix + Strings.getCapitalized( Strings.getLocalJavaName( local ) ) + kind;
		// When getJavaPackage returns null for the element type, the holder sits directly in
		// electric.util.holder.
		return "electric.util.holder." + (packageName == null ? "" : packageName + ".") + holderName;
	}

	private static String getHolderJava( String className, String kind )
	{
		String holderClassName = getHolderClassName( className, kind );
		String localName = Strings.getLocalJavaName( holderClassName );

		JavaSource java = new JavaSource();
		java.setPackageName( Strings.getJavaPackage( holderClassName ) );
		java.setAccess( "public" );
		java.setClass( localName );
		// The interface named here, IOut or IInOut, is what isOut and isInOut later test for.
		java.addInterface( "electric.util.holder.I" + kind );
		java.addField( new JavaField( "public", className, "value", null ) );
		java.addConstructor( new JavaConstructor( localName, "public" ) );

		// Besides the empty constructor, a second one takes an argument of the held type named
		// value.
		JavaConstructor constructor = new JavaConstructor( localName, "public" );
		constructor.addArgument( new JavaArgument( className, "value" ) );
		java.addConstructor( constructor );

		StringWriter writer = new StringWriter();
		java.write( new PrintWriter( writer ) );
		return writer.toString();
	}
}
