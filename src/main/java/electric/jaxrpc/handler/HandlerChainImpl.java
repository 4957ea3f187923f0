/*
 * Holds a JAX-RPC handler chain as a list of handlers, plus the roles it acts for and the header
 * names its handlers declare. Its own handle methods do nothing and return true, because
 * JAXRPCHandler walks the list itself. canUnderstand answers from the header set that addHeaders
 * fills.
 */
package electric.jaxrpc.handler;

import java.util.HashSet;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.MessageContext;

class HandlerChainImpl extends Vector implements HandlerChain{
    
    private String[] roles;
    private HashSet headers = new HashSet();
    
    public boolean handleRequest( MessageContext context )
    {
        return true;
    }

    public boolean handleResponse( MessageContext context )
    {
        return true;
    }

    public boolean handleFault( MessageContext context )
    {
        return true;
    }

    public void init( Map config )
    {
    }

    public void destroy()
    {
    }

    public void setRoles( String[] soapActorNames )
    {
        roles = soapActorNames;
    }

    public String[] getRoles()
    {
        return roles;
    }

    /**
     * Null is ignored, and the set keeps each header name once even when several handlers declare
     * it.
     */
    void addHeaders( QName[] headers )
    {
        if( headers == null )
        {
            return;
        }

        for( int i=0; i<headers.length; i++ )
        {
            this.headers.add( headers[ i ] );
        }
    }

    protected QName[] getHeaders()
    {
        // Array order follows the set's iteration order, not the order in which headers were
        // added.
        QName[] temp = new QName[ headers.size() ];
        headers.toArray( temp );
        return temp;
    }

    protected void addRoles( String[] roles )
    {
        if( roles==null || roles.length < 1 )
        {
            return;
        }

        if( this.roles == null )
        {
            setRoles( roles );
            return;
        }

        // Appends and keeps duplicates: roles {a} plus {b, c} gives {a, b, c}.
        String[] newRoles = new String[ this.roles.length + roles.length ];
        System.arraycopy( this.roles, 0, newRoles, 0, this.roles.length );
        System.arraycopy( roles, 0, newRoles, this.roles.length, roles.length );
        setRoles( newRoles );
    }

    public boolean canUnderstand( QName header )
    {
        return headers.contains( header );
    }
}
