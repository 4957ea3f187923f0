/*
 * UnboundAccessor resolves its member again through reflection on every get and set call, with
 * nothing cached between calls. A field on the class or a superclass takes priority, and only when
 * there is none are public methods named from javaName tried. writeJava and annotateSchema emit
 * that same javaName, so generated classes and annotated schemas carry the member name that get
 * and set later look for.
 */
package electric.xml.io.accessors;

import electric.util.Value;
import electric.util.java.JavaArgument;
import electric.util.java.JavaField;
import electric.util.java.JavaMethod;
import electric.util.java.JavaSource;
import electric.util.string.Strings;
import electric.xml.dom.DomUtils;
import electric.xml.io.Type;
import electric.xml.io.model.All;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.w3c.dom.Element;

/**
 * an accessor bound to a java member by name only when it is used: a field, or a bean
 * property with a getter and a setter. The member is named by a map:field annotation on the
 * declaration, else by the declared name.
 */
public class UnboundAccessor implements IAccessor
{
	/**
	 * the only state, fixed at construction; every lookup and every generated member uses it.
	 */
	private String javaName;

	public UnboundAccessor( String name, Element schema )
	{
		String field = schema == null ? null : DomUtils.getAttributeValue( schema, SchemaProperties.getTmeMap(), "field" );
		// a map:field value is used as written; only the declared name goes through
		// Strings.asJavaName.
		javaName = field != null ? field : Strings.asJavaName( name );
	}

	public Object get( Object object, Type type ) throws Exception
	{
		// a missing object gives a null value instead of a NoSuchFieldException.
		if( object == null )
			return null;

		// a usable field wins even when a getter of the same name also exists.
		Field field = getField( object.getClass() );
		if( field != null )
			return field.get( object );

		// the getter is tried as "get" then "is", so javaName "active" looks for getActive, then
		// isActive.
		String suffix = Strings.getCapitalized( javaName );
		Method getter = getMethod( object.getClass(), "get" + suffix, 0 );
		if( getter == null )
			getter = getMethod( object.getClass(), "is" + suffix, 0 );
		if( getter == null )
			throw new NoSuchFieldException( object.getClass().getName() + "." + javaName );
		return getter.invoke( object );
	}

	public void set( Value target, Object value, Type type ) throws Exception
	{
		if( value instanceof Value )
			value = ((Value) value).getObject();

		Object object = target.getObject();
		// with no object held yet, the value itself becomes the target's object instead of being
		// stored in a member.
		if( object == null )
		{
			target.setObject( value );
			return;
		}

		Field field = getField( object.getClass() );
		if( field != null )
		{
			// a null is not stored into a primitive field, where Field.set would throw
			// IllegalArgumentException; the field keeps its current value.
			if( value != null || !field.getType().isPrimitive() )
				field.set( object, value );
			return;
		}

		Method setter = getMethod( object.getClass(), "set" + Strings.getCapitalized( javaName ), 1 );
		if( setter == null )
			throw new NoSuchFieldException( object.getClass().getName() + "." + javaName );
		// the same rule for the setter, since invoking with null for a primitive parameter throws
		// IllegalArgumentException.
		if( value != null || !setter.getParameterTypes()[ 0 ].isPrimitive() )
			setter.invoke( object, value );
	}

	/**
	 * returns the field of the name: a public one, or with direct field access any one.
	 */
	private Field getField( Class type )
	{
		// getDeclaredField sees one class only, hence the walk up the superclasses; the first
		// class declaring the name decides, and a static match stops the search with null so the
		// property methods are used.
		for( Class clas = type; clas != null; clas = clas.getSuperclass() )
		{
			try
			{
				Field field = clas.getDeclaredField( javaName );
				if( Modifier.isStatic( field.getModifiers() ) )
					return null;
				if( Modifier.isPublic( field.getModifiers() ) )
					return field;
				// without direct field access a non-public field is ignored and get and set fall
				// back to the property methods.
				if( !All.getDirectFieldAccess() )
					return null;
				field.setAccessible( true );
				return field;
			}
			catch( NoSuchFieldException exception )
			{
			}
		}
		return null;
	}

	private static Method getMethod( Class type, String name, int argCount )
	{
		// getMethods lists public methods, inherited ones included; the first one with the right
		// name and argument count is taken.
		Method[] methods = type.getMethods();
		for( int i = 0; i < methods.length; i++ )
			if( methods[ i ].getName().equals( name ) && methods[ i ].getParameterTypes().length == argCount )
				return methods[ i ];
		return null;
	}

	/**
	 * adds a public field, or a private one with a getter and a setter if the source asks for
	 * accessors.
	 */
	public void writeJava( JavaSource source, String javaType ) throws SchemaException
	{
		// the public field form needs no methods; the private form adds a matching getter and
		// setter.
		if( !source.isGenerateAccessors() )
		{
			source.addField( new JavaField( "public", javaType, javaName, null ) );
			return;
		}

		source.addField( new JavaField( "private", javaType, javaName, null ) );
		JavaMethod getter = new JavaMethod( "get" + Strings.getCapitalized( javaName ), "public" );
		getter.setReturnType( javaType );
		getter.setImplementation( "    return " + javaName + ";" );
		source.addMethod( getter );
		JavaMethod setter = new JavaMethod( "set" + Strings.getCapitalized( javaName ), "public" );
		setter.setReturnType( "void" );
		setter.addArgument( new JavaArgument( javaType, javaName ) );
		setter.setImplementation( "    this." + javaName + " = " + javaName + ";" );
		source.addMethod( setter );
	}

	public void annotateSchema( Element element ) throws SchemaException
	{
		// the map prefix is looked up or declared on the element before the field attribute is
		// set.
		String prefix = DomUtils.getPrefix( element, SchemaProperties.getTmeMap(), "map" );
		DomUtils.setAttribute( element, prefix, "field", javaName );
	}
}
