package electric.jaxrpc.handler.soap;

import electric.jaxm.SOAPMessageHelper;
import electric.util.Context;

import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * A class that provides access to the contents of a SOAP message from within a handler chain.
 **/
public class SOAPMessageContextImpl implements SOAPMessageContext
{

    private SOAPMessage 
        message;

    private Context
        context;
    
    private String[]
        roles;
    
    
    /**
     * Properties are stored in the supplied context, so this object adds no property storage of
     * its own.
     */
    public SOAPMessageContextImpl( Context context, String[] roles ){
        this.context = context;
        this.roles = roles;
    }
    
    /**
     * sets a property under the name specified
     */
    @Override
    public void setProperty( String name, Object value ) {
        context.setProperty( name, value );
    }

    /**
     * returns the property value located at the provided name
     */
    @Override
    public Object getProperty( String name ) {
        return context.getProperty( name );
    }

    /**
     * removes a property at the provided name
     */
    @Override
    public void removeProperty( String name ) {
        context.removeProperty( name );
    }

    /**
     * returns true if a property resides at the provided name
     */
    @Override
    public boolean containsProperty( String name ) {
        // A property set to null counts as absent.
        return context.getProperty( name ) != null;
    }

    /**
     * returns an Iterator containing all the the property names
     */
    @Override
    public Iterator getPropertyNames() {
        return context.getPropertyNames();
    }
    
    /**
     * returns the SOAPMessage
     */
	@Override
	public SOAPMessage getMessage() {
        return message;
    }

    /**
     * sets the SOAPMessage
     */
	@Override
	public void setMessage(SOAPMessage message) {
		// A null message is ignored, so the previous message stays in place.
		if ( message == null ){
			return;
		}
		// Only messages accepted by SOAPMessageHelper are stored, because the code later converts
		// them back with getImplementation.
		if ( SOAPMessageHelper.valid( message ) ){
			this.message = message;
		} else {
			throw new JAXRPCException("Does not support other (non-electric) SAAJ implementations");
		}
    }

    /**
     * returns the roles 
     */
	@Override
	public String[] getRoles() {
        // Returns the array held by this object, so a caller that changes it changes the roles
        // seen later.
        return roles;
	}
    
    /**
     * returns a String representation of the context
     */
    @Override
    public String toString(){
        return context.toString();
    }
}
