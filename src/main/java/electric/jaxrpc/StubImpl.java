/*
 * Provides a JAX-RPC Stub whose properties live in the context inherited from Proxy. Four standard
 * JAX-RPC property names are mapped to the context's own keys on both get and set, and any other
 * name passes through unchanged.
 */
package electric.jaxrpc;

import electric.proxy.IReference;
import electric.proxy.handler.Proxy;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.Stub;

/**
 * Stub implementation
 */

public final class StubImpl extends Proxy implements Stub
{
    public StubImpl( IReference reference )
    {
        super( reference );
    }
    
    public Object _getProperty( String property )
    {
        return context.getProperty( getTranslatedName( property ) );
    }

    public void _setProperty( String property, Object value )
    {
        context.setProperty( getTranslatedName( property ), value );
    }
    
    /**
     * Context keys come back in their internal form, because translation maps only the JAX-RPC
     * names. An endpoint set through its JAX-RPC name is therefore listed as "endpoint".
     */
    public Iterator _getPropertyNames()
    {
        ArrayList       result = new ArrayList();
        Iterator        elements = context.getPropertyNames();

        while ( elements.hasNext() )
            result.add( getTranslatedName( (String) elements.next() ) );

        return result.iterator();
    }

    private String getTranslatedName( String name ) throws JAXRPCException
    {

        // Matching is exact and case-sensitive, and a null name throws NullPointerException; for
        // example, "javax.xml.rpc.service.endpoint.address" is stored under "endpoint".
        if ( name.equals( "javax.xml.rpc.service.endpoint.address" ) )
            return "endpoint";

        else if ( name.equals( "javax.xml.rpc.security.auth.password" ) )
            return "authPassword";

        else if ( name.equals( "javax.xml.rpc.session.maintain" ) )
            return "<sessionMaintainProperty>";

        else if ( name.equals( "javax.xml.rpc.security.auth.username" ) )
            return "authUser";

        else
            return name;
    }
}
