/*
 * Models an element declaration nested in a schema type. readSchema loads the name, occurrence
 * bounds, nillable flag, form and type from an xsd element, and writeSchema and appendSchema turn
 * those fields back into xsd. writeObject and readObjectWrapped move the element's value between a
 * Java object and XML. readSchema has to run before the other steps, since it also builds the
 * UnboundAccessor that writeJava, writeObject and readObjectWrapped use to get and set the field.
 * A maxOccurs above 1 switches to array form: the Java name gains [], the Java class becomes an
 * array class, and values are written and read as one XML element per array item.
 */
package electric.xml.io.schema.local;

import electric.util.Value;
import electric.util.java.JavaSource;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.xml.IEXMLLoggingConstants;
import electric.xml.dom.DomUtils;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.accessors.UnboundAccessor;
import electric.xml.io.schema.Schema;
import electric.xml.io.schema.SchemaElement;
import electric.xml.io.schema.SchemaEntry;
import electric.xml.io.schema.SchemaException;
import electric.xml.io.schema.SchemaProperties;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

/**
 * This class represents a locally declared element.
 */
public class LocalSchemaElement extends SchemaElement
{
	public LocalSchemaElement( Type parentType )
	{
		super( parentType );
	}
	

	public String toString()
	{
		// Reports only the local name, so qualified and unqualified elements with the same name
		// print alike.
		return "SchemaElement( "+name+" )";
	}

	//	 ------------------------------------------ get/set --------------------------------------------
	
	/**
	 * return if this element is nillable.
	 */	
	
	public boolean getNillable()
	{
		return nillable;
	}
	
	/**
	 * set if this element is nillable.
	 */	
	
	public void setNillable( boolean nillable )
	{
		this.nillable = nillable;
	}
	
	/**
	 * return if this element is bare (it has no tag in the serialized xml)
	 */	
	
	public boolean getBare()
	{
		return bare;
	}
	
	/**
	 * set if this element is bare (it has no tag in the serialized xml)
	 */	
	
	public void setBare( boolean bare )
	{
		this.bare = bare;
	}
	
	/**
	 * return the minimum number of occurances of this element.
	 */	
	
	public int getMinOccurs()
	{
		return minOccurs;
	}

	/**
	 * set the minimum number of occurances of this element.
	 */
	
	public void setMinOccurs( int minOccurs )
	{
		this.minOccurs = minOccurs;
	}
	
	/**
	 * return the maximum number of occurances of this element.
	 */	
	
	public int getMaxOccurs()
	{
		return maxOccurs;
	}
	
	/**
	 * set the maximum number of occurances of this element.
	 */	
	
	public void setMaxOccurs( int maxOccurs )
	{
		this.maxOccurs = maxOccurs;
	}
	
	/**
	 * get the qualified name of this element, or just its name if it is unqualified.
	 */	
	
	public Object getQName()
	{
		// Joins with a colon, so namespace "urn:a" and name "item" give "urn:a:item"; when
		// unqualified the bare "item" is returned.
		if( qualify )
			return getNamespace()+":"+getName();
		else
			return getName();
	}
	
	public synchronized Type getType()
	  throws SchemaException
	{
		// type is filled in directly by setType for inline or missing type declarations; when the
		// declaration used a type attribute only typeQName is set and the call falls through to
		// SchemaElement.getType.
		if( type != null )
			return type;
		
		return super.getType();
	}
	
	/**
	 * return the java class name of this element.
	 */	
	
	public synchronized String getJavaName()
		throws SchemaException
	{
		// Cached after the first call, so a later setMaxOccurs leaves the returned name as it was;
		// a type whose Java name is "int" with maxOccurs unbounded yields "int[]".
		if( javaName != null )
			return javaName;
		
		if( maxOccurs > 1 )
			javaName = getType().getJavaName()+"[]";
		else
			javaName = getType().getJavaName();
		
		return javaName;
	}

	/**
	 * return the java class that represents this element.
	 */
	
	public synchronized Class getJavaClass()
		throws SchemaException
	{
		// A null result never counts as cached, so a type without a Java class is asked again on
		// the next call.
		if( javaClass != null )
			return javaClass;
		
		javaClass = getType().getJavaClass();
		
		// Array.newInstance with length 0 serves only to obtain the array class, so String with
		// maxOccurs 3 becomes String[]; a null class stays null.
		if( maxOccurs > 1 && javaClass != null )
			javaClass = Array.newInstance( javaClass, 0 ).getClass();
		
		return javaClass;
	}

	public void writeJava( JavaSource source )
		throws SchemaException
	{
		// accessor is created by readSchema, so this must follow it; the Java name passed in
		// already carries [] for repeated elements.
		accessor.writeJava( source, getJavaName() );
	}
	
	//	 ------------------------------------------ schema --------------------------------------------
	
	public void readSchema( Element schema )
		throws SchemaException
	{
		// name is read first because setType uses it to name an anonymous type.
		name = DomUtils.getAttributeValue( schema, "name" );
	
		String min = DomUtils.getAttributeValue( schema, "minOccurs" );
		// Absent minOccurs means 1; text that is not a decimal integer makes Integer.parseInt
		// throw NumberFormatException.
		if( min != null )
			minOccurs = Integer.parseInt( min );
		else
			minOccurs = 1;

		String max = DomUtils.getAttributeValue( schema, "maxOccurs" );
		if( max != null )
		{
			// Both "unbounded" and "*" map to Integer.MAX_VALUE, which writeSchema turns back into
			// "unbounded"; any other text must parse as an integer.
			if( max.equals( "unbounded" ) || max.equals( "*" ) )
				maxOccurs = Integer.MAX_VALUE;
			else
				maxOccurs = Integer.parseInt( max );
		}
		else
			maxOccurs = 1;

		String nillableString = DomUtils.getAttributeValue( schema, "nillable" );
		nillable = Strings.getBoolean( nillableString, false );

		String form = DomUtils.getAttributeValue( schema, "form" );
		// Without a form attribute the element follows the owning schema's getQualifyElements
		// default; with one, only the exact text "qualified" turns qualification on.
		if( form == null )
			qualify = getSchema().getQualifyElements();
		else
			qualify = form.equals( "qualified" );

		setType( schema );
		
		// The accessor is built only after the type is settled, keyed by the element name and its
		// declaring xsd element.
		accessor = new UnboundAccessor( name, schema );
	}


	/**
	 * Picks the type source in order: a type attribute resolved to a qualified name against the
	 * declaring element, then an inline complexType, then an inline simpleType, and finally
	 * AnyType when none is present. Only the first case leaves type null.
	 */
	private void setType( Element schema )
		throws SchemaException
	{
		typeQName = DomUtils.getAttributeValue( schema, "type" );
		if( typeQName != null )
		{
			typeQName = DomUtils.getQName( schema, typeQName );
			return;
		}
		
		Element anonymousElement = DomUtils.getElement( schema, "complexType" );
		if( anonymousElement == null )
			anonymousElement = DomUtils.getElement( schema, "simpleType" );
		
		if( anonymousElement == null )
		{
			type = new AnyType();
			return;
		}
		
		// The inline type is obtained under the element name plus ANONYMOUS_SUFFIX in
		// targetNamespace and flagged anonymous.
		type = namespaces.getTypeWithSchema( targetNamespace, name+SchemaEntry.ANONYMOUS_SUFFIX, anonymousElement );
		type.setAnonymous( true );
	}
	
	public void writeSchema( Element schema )
		throws SchemaException
	{
		// Plain form: no accessor annotation, and anonymous types may be written inline.
		writeSchema( schema, false );
	}

	public void writeSchema( Element schema, boolean annotated )
		throws SchemaException
	{
		appendImport( schema );
		
		String xsdPrefix = DomUtils.getPrefix( schema, SchemaProperties.getDefaultSchema(), "xsd" );
		
		Element element = DomUtils.addElement( schema, xsdPrefix, "element" );
		DomUtils.setAttribute( element, "name", name );
		Type type = getType();
		
		// minOccurs
	
		if( minOccurs != 1 )
			DomUtils.setAttribute( element, "minOccurs", Integer.toString( minOccurs ) );

		// Omitted values match the defaults readSchema assumes: maxOccurs 1 writes nothing, 5
		// writes "5" and Integer.MAX_VALUE writes "unbounded".
		if( maxOccurs == Integer.MAX_VALUE )
			DomUtils.setAttribute( element, "maxOccurs", "unbounded" );
		else if( maxOccurs != 1 )
			DomUtils.setAttribute( element, "maxOccurs", Integer.toString( maxOccurs ) );
		
		// nillable
		
		if( nillable )
			DomUtils.setAttribute( element, "nillable", "true" );
		
		// form is written only when it departs from the schema default, mirroring how readSchema
		// falls back to that default.
		if( qualify != getSchema().getQualifyElements() )
			DomUtils.setAttribute( element, "form", qualify? "qualified" : "unqualified" );
		
		if( annotated && accessor != null )
			accessor.annotateSchema( element );
		
		// In annotated mode the type is always referenced by name; otherwise an anonymous type is
		// written as a child of the element in place of a type attribute.
		if( !annotated && (useAnonymous || type.useAnonymous()) )
			type.writeSchema( element, annotated );
		else
			DomUtils.setAttribute( element, "type", type.getName( element ) );
	}
	
	
	/**
	 * Scans every schema element in the owner document for one whose targetNamespace equals this
	 * element's namespace, or, for a null or empty namespace, one with no targetNamespace at all;
	 * the first match wins. With no match, a new schema is added under root carrying this schema's
	 * form defaults and targetNamespace, and the element is then written into whichever schema was
	 * found or made.
	 */
	public void appendSchema( Element root, boolean annotated )
	  throws SchemaException
	{
		// find or add a <schema> element
		
		Element schemaElement = null;
		
		try 
		{ 
			List elements = new ArrayList();
	
			DomUtils.findAllElementsByName( root.getOwnerDocument().getDocumentElement(), "schema", elements );
			Iterator list = elements.iterator();
			String ns = getNamespace();
			while( list.hasNext() )
			{
				Element nextSchema = (Element) list.next();
				Attr attr = nextSchema.getAttributeNode( "targetNamespace" );
				
				if( ns != null && !ns.equals( "" ) )
				{
					if( attr != null && attr.getValue().equals( ns ) )
					{
						schemaElement = nextSchema;
						break;
					}
				}
				else if( attr == null )
				{
					schemaElement = nextSchema;
					break;
				}
			}
			
			if( schemaElement == null )
			{
				Schema schema = getSchema();
				String prefix = DomUtils.getPrefix( root, schema.getVersion(), "xsd" );
				schemaElement = DomUtils.addElement( root, prefix, "schema" );

				if( schema.getQualifyElements() )
					DomUtils.setAttribute( schemaElement, "elementFormDefault", "qualified" );

				if( schema.getQualifyAttributes() )
					DomUtils.setAttribute( schemaElement, "attributeFormDefault", "qualified" );
		
				if( getNamespace() != null && !getNamespace().equals( "" ) )
					DomUtils.setAttribute( schemaElement, "targetNamespace", getNamespace() );
			}
		}
		catch( Exception e ) 
		{ 
			// Any failure during the search or creation surfaces as SchemaException carrying only
			// the original message.
			throw new SchemaException( e.getMessage() );
		}
	
		// write the element
		
		writeSchema( schemaElement, annotated );
	}
	

	/**
	 * When set, writeObject uses writeObjectDisablingTypeOmission for this element whatever the
	 * writer's own setting.
	 */
	public void setDisableTypeOmission( boolean flag )
	{
		disableTypeOmission = flag;
	}
	
	public boolean getDisableTypeOmission()
	{
		return disableTypeOmission;
	}

	public boolean isQualify()
	{
		return qualify;
	}

	public void setQualify( boolean qualify )
	{
		this.qualify = qualify;
	}

	/**
	 * write this SchemaField to an object writer.  Use the accessor to retrieve the
	 * field from the object.
	 */	
	
	public void writeObject( Type contextType, IWriter writer, Object object )
		throws IOException
	{
		try
		{
			Object value = accessor.get( object, contextType );
			
			String prefix = null;
			// A prefix is looked up only for qualified elements; unqualified ones are written with
			// a null prefix.
			if( qualify )
				prefix = DomUtils.getPrefix( writer.getElement(), getNamespace() );
	
			// A null is skipped only for optional elements; with minOccurs 1 or more and maxOccurs
			// 1 the null is still handed to the writer.
			if( value == null && minOccurs == 0 )
				return;
			
			Type type = getType();
			if( maxOccurs == 1 )
			{
				if( disableTypeOmission || writer.getTypeOmissionDisabled() )
					writer.writeObjectDisablingTypeOmission( prefix, name, value, type );
				else
					writer.writeObject( prefix, name, value, type );
			}
			else
			{
				// Each array item becomes its own element with the same name, so String[]{"a","b"}
				// writes two elements; a null array writes none.
				if( value != null )
				{
					int length = Array.getLength( value );
					if( disableTypeOmission || writer.getTypeOmissionDisabled() )
						for( int i=0; i<length; i++ )
							writer.writeObjectDisablingTypeOmission( prefix, name, Array.get( value, i ), type );
					else
						for( int i=0; i<length; i++ )
							writer.writeObject( prefix, name, Array.get( value, i ), type );
				}
			}
		}
		catch( IOException exception )
		{
			// IOExceptions pass through unchanged; any other exception is logged when exception
			// logging is on and rethrown as IOException holding its toString text.
			throw exception;
		}
		catch( Exception exception )
		{
			if( Log.isLogging( IEXMLLoggingConstants.EXCEPTION_EVENT ) )
				Log.log( IEXMLLoggingConstants.EXCEPTION_EVENT, exception );
			throw new IOException( exception.toString() );
		}
	}
	
	/**
	 * read this SchemaField from an object reader.  Use the accessor to set the
	 * value back into the object.
	 */	
	
	public void readObject( Type contextType, IReader reader, Value value )
		throws IOException
	{
		// contextType is not used; values are always stored with parentType through
		// readObjectWrapped.
		readObjectWrapped( reader, value );
	}
	
	private void readObjectWrapped( IReader reader, Value value )
		throws IOException
	{
		if( reader.getProperty( name ) != null )// this element is a property
			return;
		
		try
		{
			Type type = getType();
			
			if( maxOccurs == 1 )
			{
				// When no child with this name exists the field is left untouched.
				IReader fieldReader = reader.getReader( name );
				if( fieldReader != null )
				{
					Object object = fieldReader.readValue( type );
					accessor.set( value, object, parentType );
				}
			}
			else
			{
				// getJavaClass returns an array class here because maxOccurs is above 1, so its
				// component type is used to build the array.
				Class javaClass = getJavaClass();
				if( javaClass == null )
					throw new IOException( type.getQName()+" has no mapping to a java class" );
						
				IReader[] readers = reader.getReaders( name );
				
				// The length equals the number of matching children, so three item elements give a
				// length-3 array, which is wrapped in a Value before being stored.
				Object array = Array.newInstance( javaClass.getComponentType(), readers.length );
	
				for( int i=0; i<readers.length; i++ )
					Array.set( array, i, readers[i].readObject( type ) );
			
				accessor.set( value, new Value( array ), parentType );
			}
		}
		catch( IOException exception )
		{
			throw exception;
		}
		catch( Exception exception )
		{
			if( Log.isLogging( IEXMLLoggingConstants.EXCEPTION_EVENT ) )
				Log.log( IEXMLLoggingConstants.EXCEPTION_EVENT, exception );
			throw new IOException( exception.toString() );
		}
	}
	
}
