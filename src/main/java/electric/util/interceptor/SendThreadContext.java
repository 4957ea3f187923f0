/*
 * Serializes the ThreadContext property named by name into a new header element of that name and
 * attaches it to an outgoing message. ReceiveThreadContext reads that header back into the
 * property on the other side.
 */
package electric.util.interceptor;

import electric.application.Applications;
import electric.glue.context.ThreadContext;
import electric.soap.ISOAPInterceptor;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.xml.dom.DomUtils;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralWriter;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;

import org.w3c.dom.Element;

public class SendThreadContext implements ISOAPInterceptor {
	
	private String name;
	private boolean encoded;
	
	public SendThreadContext( String name ){
		this( name , true );
	}

	public SendThreadContext( String name , boolean encoded ){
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
		Object property = ThreadContext.getProperty( name );
		// The element is created and filled even when the property is null.
		Element header = DomUtils.addElement( message.addHeader() , name );
		IWriter serializer = null;
		
		// Both sides must agree on encoded, because the reader uses the matching encoded or
		// literal form.
		if ( encoded ){
			Namespaces ns = new Namespaces( Applications.getCurrentApplication().getMappings(), SchemaProperties.getDefaultSchema(), "http://schemas.xmlsoap.org/soap/encoding/" );
			serializer = new EncodedWriter( header, ns );
		} else {
			Namespaces ns = new Namespaces( Applications.getCurrentApplication().getMappings(), SchemaProperties.getDefaultSchema(), "" );
			serializer = new LiteralWriter( header , ns );
		}
		
		try {
			serializer.writeObject( property );
		} catch ( IOException exception ){
			// A write failure is recorded on the message, not thrown.
			message.setException( exception );
		}
		
		// This step still runs after a failed write, so the element is attached whatever it holds.
		message.addHeaderElement( header );
	}
}
