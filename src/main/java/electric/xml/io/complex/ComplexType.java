/*
 * maps a java object to a complex XML type through an All model of elements and attributes. The
 * model is either read from a schema complexType by readSchema, or built from the java class by
 * reflection the first time getModel is called. Object reading and writing, schema and java
 * generation, and dependency listing all go through the model. When an extension base is named,
 * the base type's model is found through namespaces and handled before this type's own. readObject
 * makes the instance with the class's no-argument constructor when the value holds none yet.
 */
package electric.xml.io.complex;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.string.Strings;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.model.All;
import electric.xml.io.model.IModel;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.schema.local.LocalSchemaElement;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * a complex type: an object written as a sequence of elements and a set of attributes. Its
 * model is read from a schema, or else built from the java class: its public fields (all its
 * fields with direct field access) and its bean properties.
 */
public class ComplexType extends Type implements IModel
{
	/**
	 * cached model: null until getModel builds it from the class or readSchema sets it from a
	 * schema.
	 */
	private All model;
	/**
	 * qualified name of the base type from complexContent/extension, set only by readSchema; null
	 * means no base, and every caller checks it before getBaseType.
	 */
	private String baseQName;
	private boolean exception;

	public ComplexType()
	{
	}

	/**
	 * synchronized so that concurrent first calls build the model only once.
	 */
	public synchronized All getModel() throws SchemaException
	{
		if( model == null )
			model = newModel();
		return model;
	}

	/**
	 * returns the type this one extends, or null.
	 */
	public ComplexType getBaseType() throws SchemaException
	{
		return baseQName == null ? null : (ComplexType) namespaces.getTypeWithQName( baseQName );
	}

	private All newModel() throws SchemaException
	{
		Class clas = getJavaClass();
		if( clas == null )
			throw new SchemaException( "no java class for " + getQName() );

		All all = new All();
		Vector names = new Vector();
		Vector classes = new Vector();
		// walks from the class up to, but not including, Object and inserts each class at index 0,
		// so the list runs from the topmost superclass down; for C extends B extends A it is [A,
		// B, C], and inherited fields come first in the model.
		for( Class current = clas; current != null && current != Object.class; current = current.getSuperclass() )
			classes.insertElementAt( current, 0 );

		for( int i = 0; i < classes.size(); i++ )
		{
			Field[] fields = ((Class) classes.elementAt( i )).getDeclaredFields();
			for( int j = 0; j < fields.length; j++ )
			{
				int modifiers = fields[ j ].getModifiers();
				// static, transient and synthetic fields are never mapped.
				if( Modifier.isStatic( modifiers ) || Modifier.isTransient( modifiers ) || fields[ j ].isSynthetic() )
					continue;
				// non-public fields are mapped only while direct field access is switched on
				// globally in All.
				if( Modifier.isPublic( modifiers ) || All.getDirectFieldAccess() )
					addElement( all, names, fields[ j ].getName(), fields[ j ].getType() );
			}
		}

		try
		{
			// stopping introspection at Object keeps getClass out of the properties; only
			// properties with both a getter and a setter are mapped, and one whose name a field
			// already took is skipped by addElement.
			PropertyDescriptor[] properties = Introspector.getBeanInfo( clas, Object.class ).getPropertyDescriptors();
			for( int i = 0; i < properties.length; i++ )
				if( properties[ i ].getReadMethod() != null && properties[ i ].getWriteMethod() != null )
					addElement( all, names, properties[ i ].getName(), properties[ i ].getPropertyType() );
		}
		catch( IntrospectionException exception )
		{
			throw new SchemaException( exception.getMessage() );
		}
		return all;
	}

	private void addElement( All all, Vector names, String name, Class javaClass ) throws SchemaException
	{
		// names holds every name added so far, so the first entry with a name wins and later
		// duplicates are dropped.
		if( names.contains( name ) )
			return;

		names.addElement( name );
		LocalSchemaElement element = new LocalSchemaElement( this );
		element.setSchema( getSchema() );
		element.setName( name );
		element.setType( getType( javaClass ) );
		element.setAccessor( new UnboundAccessor( name, null ) );
		// a non-primitive member can be null, so it may be absent or nil; primitive members keep
		// the defaults.
		if( !javaClass.isPrimitive() )
		{
			element.setMinOccurs( 0 );
			element.setNillable( true );
		}
		all.addEntry( element );
	}

	/**
	 * reads the model of a complexType element, with a base type given by extension.
	 */
	public void readSchema( Element element ) throws SchemaException
	{
		// a map:class attribute on the complexType overrides the java class name.
		String className = DomUtils.getAttributeValue( element, SchemaProperties.getTmeMap(), "class" );
		if( className != null )
			javaName = className;

		Element content = element;
		Element complexContent = DomUtils.getElement( element, "complexContent" );
		// only complexContent/extension gives a base; the model is then read from the extension
		// element, so the model holds this type's own particles and not the base's.
		Element extension = complexContent == null ? null : DomUtils.getElement( complexContent, "extension" );
		if( extension != null )
		{
			baseQName = DomUtils.getQName( extension, extension.getAttribute( "base" ) );
			content = extension;
		}

		All all = new All();
		all.readSchema( this, getSchema(), content );
		// replaces any model already built, so later getModel calls return the schema's model.
		model = all;
	}

	public void writeSchema( Element schema ) throws SchemaException
	{
		writeSchema( schema, false );
	}

	/**
	 * writes a complexType element; inside an element declaration it is written without a name.
	 */
	public void writeSchema( Element parent, boolean annotated ) throws SchemaException
	{
		String xsdPrefix = getXSDPrefix( parent );
		Element complexType = DomUtils.addElement( parent, xsdPrefix, "complexType" );
		// inside an element declaration the complexType is anonymous, so no name attribute is
		// written.
		if( !"element".equals( parent.getLocalName() ) )
			DomUtils.setAttribute( complexType, "name", name );
		// annotated output adds map:class with the java name, which a map file reads back to map
		// the class to this type.
		if( annotated )
			DomUtils.setAttribute( complexType, DomUtils.getPrefix( complexType, SchemaProperties.getTmeMap(), "map" ), "class", getJavaName() );

		Element content = complexType;
		if( baseQName != null )
		{
			Element complexContent = DomUtils.addElement( complexType, xsdPrefix, "complexContent" );
			content = DomUtils.addElement( complexContent, xsdPrefix, "extension" );
			// the base attribute holds the base type's name as resolved against the prefixes in
			// scope at the extension element.
			DomUtils.setAttribute( content, "base", getBaseType().getName( content ) );
		}
		getModel().writeSchema( content, annotated );
	}

	/**
	 * makes the generated class of a type without a base type extend java.lang.Exception.
	 */
	public void setException( boolean exception )
	{
		this.exception = exception;
	}

	public void writeJava( JavaSource source ) throws SchemaException
	{
		String javaName = getJavaName();
		source.setPackageName( Strings.getJavaPackage( javaName ) );
		source.setClass( Strings.getLocalJavaName( javaName ) );
		source.setAccess( "public" );
		// a base type takes precedence over the exception flag as the superclass.
		if( baseQName != null )
			source.setSuperclass( getBaseType().getJavaName() );
		else if( exception )
			source.setSuperclass( "java.lang.Exception" );
		getModel().writeJava( source );
	}

	public void addDependencies( Vector dependencies ) throws SchemaException
	{
		// the base type is listed before the dependencies of the model's own entries.
		if( baseQName != null )
			dependencies.addElement( getBaseType() );
		getModel().addDependencies( dependencies );
	}

	public void writeObject( IWriter writer, Object object ) throws IOException
	{
		// base members are written first, then this type's, in the same order the extension
		// declares them; readObject reads in the same order.
		if( baseQName != null )
			getBaseType().getModel().writeObject( this, writer, object );
		getModel().writeObject( this, writer, object );
	}

	public void readObject( IReader reader, Value value ) throws IOException
	{
		// an object already in the value is filled as it is; only an empty value gets a new
		// instance, and any reflection failure, such as a missing no-argument constructor, becomes
		// a SchemaException.
		if( value.getObject() == null )
		{
			Class clas = getJavaClass();
			if( clas == null )
				throw new SchemaException( "no java class for " + getQName() );
			try
			{
				value.setObject( clas.getDeclaredConstructor().newInstance() );
			}
			catch( ReflectiveOperationException exception )
			{
				throw new SchemaException( "could not make a " + clas.getName() + ": " + exception );
			}
		}

		if( baseQName != null )
			getBaseType().getModel().readObject( this, reader, value );
		getModel().readObject( this, reader, value );
	}
}
