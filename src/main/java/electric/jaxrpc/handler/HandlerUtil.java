/*
 * Appends handlers listed under a property name to an existing chain, taking them first from the
 * application properties and then from the given context.
 */
package electric.jaxrpc.handler;

import electric.util.Context;

import java.util.Enumeration;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerChain;

class HandlerUtil{

    /* augment handler chain with the handlers configured as application and context properties
     */
    static HandlerChain augmentHandlerChain( HandlerChain handlerChain,
                                             Context context,
                                             String propertyName )
    {
        HandlerChain chain = handlerChain;
        Enumeration en = Context.application().getProperties( propertyName );
        // A chain is created only when there are handlers to add, so a null chain stays null when
        // both sources are empty.
        if( en.hasMoreElements() && chain == null )
        {
            chain = new HandlerChainImpl();
        }

        addHandlers( chain, en );

        en = context.getProperties( propertyName );
        if( en.hasMoreElements() && chain == null )
        {
            chain = new HandlerChainImpl();
        }

        addHandlers( chain, en );

        return chain;
    }

    private static void addHandlers( HandlerChain chain, Enumeration en )
    {
        Object handler = null;
        while( en.hasMoreElements() )
        {
            handler = en.nextElement();
            // Property values that are not Handler instances are skipped. Each handler's headers
            // are added so that its chain can understand them.
            if( handler instanceof Handler )
            {
                chain.add( handler );
                ((HandlerChainImpl)chain).addHeaders( ((Handler)handler).getHeaders() );
            }
        }
    }
}
