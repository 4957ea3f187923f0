/*
 * Takes the SOAP header element named by name from an incoming message, deserializes it with the
 * current application's mappings and default schema, and stores the result as the ThreadContext
 * property of the same name. SendThreadContext writes such a header from the same property.
 */
package electric.util.interceptor;

import electric.application.Applications;
import electric.glue.context.ThreadContext;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.io.IReader;
import electric.xml.io.Namespaces;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

import org.w3c.dom.Element;

public class ReceiveThreadContext implements ISOAPInterceptor {
	
	private String name;
	private boolean encoded;
	
	public ReceiveThreadContext( String name ){
		this( name , true );
	}

	public ReceiveThreadContext( String name , boolean encoded ){
		this.name = name;
		this.encoded = encoded;
	}
	
	public String getName(){
		return name;
	}
	
	public void setName( String name ){
		this.name = name;
	}
	
	public boolean getEncoded(){
		return encoded;
	}
	
	public void setEncoded( boolean encoded ){
		this.encoded = encoded;
	}
	
	public void intercept( SOAPMessage message, Context context ){
		Element header = message.getHeaderElement( name );
		// A missing header sets the property to null, so a value left from an earlier message on
		// this thread is not read as this one's.
		if ( header == null ){
			ThreadContext.setProperty( name, null );
			return;
		}
		
		IReader serializer = null;
		
		// The one-argument constructor sets encoded to true, which gives SOAP encoding; false
		// reads the header as literal XML.
		if ( encoded ){
			Namespaces ns = new Namespaces( Applications.getCurrentApplication().getMappings(), SchemaProperties.getDefaultSchema(), "http://schemas.xmlsoap.org/soap/encoding/" );
			serializer = new EncodedReader( header, ns );
		} else {
			Namespaces ns = new Namespaces( Applications.getCurrentApplication().getMappings(), SchemaProperties.getDefaultSchema(), "" );
			serializer = new LiteralReader( header, ns );
		}
		
		try {
			Object property = serializer.readObject();
			ThreadContext.setProperty( name, property );
		} catch ( IOException exception ){
			message.setException( exception );
		}
	}
}
