package electric.jaxrpc.handler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.HandlerInfo;

/**
 * A HandlerInfoList is a vector of javax.xml.rpc.handler.HandlerInfo.
 * This class can be thought of as a simplified means of configuring HandlerChains.
 */
public class HandlerInfoList extends Vector{

    /**
     * One handler instance per HandlerInfo, reused on every getHandlerChain call, so handlers are
     * shared between chains built from this list.
     */
    private Hashtable handlerPool = new Hashtable();
    private String[] roles;

    public HandlerInfoList()
    {
    }

    HandlerInfoList( List list )
    {
        addAll( list );
    }

    /**
     * Set the SOAP actor roles for which this handler chain is configured
     *
     * @param roles SOAP actor roles
     */
    public void setRoles( String[] roles )
    {
        this.roles = roles;
    }

    /**
     * Builds a chain in list order. Elements must be HandlerInfo, or the cast throws
     * ClassCastException.
     */
    HandlerChain getHandlerChain()
    {
        HandlerChain handlerChain = new HandlerChainImpl();

        Iterator iterator = iterator();
        HandlerInfo handlerInfo = null;
        while( iterator.hasNext() )
        {
            handlerInfo = (HandlerInfo)iterator.next();
            handlerChain.add( getHandlerFromPool( handlerInfo ) );
            ((HandlerChainImpl)handlerChain).addHeaders( handlerInfo.getHeaders() );
        }

        handlerChain.setRoles( roles );

        return handlerChain;
    }

    /**
     * A handler is created and initialised the first time its HandlerInfo is seen; any failure is
     * rethrown as JAXRPCException and nothing is pooled.
     */
    private synchronized Handler getHandlerFromPool( HandlerInfo handlerInfo )
    {
        Handler handler = (Handler)handlerPool.get( handlerInfo );
        if( handler == null )
        {
            try
            {
                handler = (Handler)handlerInfo.getHandlerClass().newInstance();
                handler.init( handlerInfo );
                handlerPool.put( handlerInfo, handler );
            }
            catch( Exception ex )
            {
                throw new JAXRPCException( "Unable to instantiate handler: " +
                        handlerInfo.getHandlerClass(), ex );
            }
        }

        return handler;
    }

    /**
     * Copy this HandlerInfoList object for pivatal use. note not only
     * the links(vector) but also handlerinfos in the list will be copied.
     * @return copied handlerinfolist instance
     */
    public HandlerInfoList copy()
    {
       Iterator iterator = iterator();
       HandlerInfo source = null;
       HandlerInfo copy = null;
       List list = new ArrayList();
       while( iterator.hasNext() )
       {
          source = (HandlerInfo)iterator.next();
          copy = new HandlerInfo( source.getHandlerClass(), new HashMap(source.getHandlerConfig()), source.getHeaders() );
          list.add(copy);
       }
       HandlerInfoList handlerInfoList = new HandlerInfoList(list);
       // Null or empty roles are not carried over, so the copy's roles stay null.
       if( roles!=null && roles.length > 0 )
       {
          String[] soapRoles = new String[ roles.length ];
          System.arraycopy( roles, 0, soapRoles, 0, roles.length );
          handlerInfoList.setRoles( soapRoles );
       }
       return handlerInfoList;
    }

    /**
     * Destroys pooled handlers only when this list is garbage collected, which may never happen.
     */
    protected void finalize()
    {
        Enumeration handlers = handlerPool.elements();

        while( handlers.hasMoreElements() )
        {
            ((Handler)handlers.nextElement()).destroy();
        }
    }
}
