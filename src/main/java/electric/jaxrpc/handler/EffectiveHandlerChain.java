/*
 * Merges several handler chains into one, in array order, taking each chain's handlers, understood
 * header names and roles; every element must be a HandlerChainImpl.
 */
package electric.jaxrpc.handler;

import javax.xml.rpc.handler.HandlerChain;

class EffectiveHandlerChain extends HandlerChainImpl{

    EffectiveHandlerChain( HandlerChain[] handlerChains )
    {
        for( int i=0; i<handlerChains.length; i++ )
        {
            addAll( handlerChains[ i ] );
            addHeaders( ((HandlerChainImpl)handlerChains[ i ]).getHeaders() );
            addRoles( handlerChains[ i ].getRoles() );
        }
    }
}
