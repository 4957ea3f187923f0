/*
 * Routes every holder-type question, such as whether a class is a holder, out or in-out, and which
 * field holds its value, to one IHolderType strategy kept in a static field. It does the same for
 * every holder class name or Java source request. The static initializer installs a GLUEHolderType
 * before any method can run. setHolderType swaps the strategy for every later caller in the
 * process.
 */
package electric.holder;

import electric.util.holder.GLUEHolderType;

import java.lang.reflect.Field;

public class Holders
{
	private static IHolderType holderType;
	
	static 
	{
		setHolderType( new GLUEHolderType() );		
	}
	

	/**
	 * Passing null makes every delegating method below throw NullPointerException until a strategy
	 * is set again.
	 */
	public static void setHolderType( IHolderType holderType )
	{
		Holders.holderType = holderType;
	}

	
	public static IHolderType getHolderType()
	{
		return holderType;
	}

	
	public static boolean isHolder( Class type )
	{
		return holderType.isHolder( type );
	}
	
	
	public static boolean isOut( Class type )
	{
		return holderType.isOut( type );
	}

	
	public static boolean isInOut( Class type )
	{
		return holderType.isInOut( type );
	}
	
	
	public static Field getField( Class holderClass )
		throws NoSuchFieldException
	{
		return holderType.getField( holderClass );
	}

	
	public static String getOutHolderClassName( String className )
	{
		return holderType.getOutHolderClassName( className );
	}
	
	
	public static String getInOutHolderClassName( String className )
	{
		return holderType.getInOutHolderClassName( className );
	}
	
	
	public static String getOutHolderJava( String className )
	{
		return holderType.getOutHolderJava( className );
	}
	
	
	public static String getInOutHolderJava( String className )
	{
		return holderType.getInOutHolderJava( className );
	}
	
}
