/*
 * Runs the JAX-RPC client handler chain around the call made by the next reference in the chain.
 * The chain info is read from the proxy context once, at construction. The handler chain itself is
 * fetched and augmented on every call to handle. Handlers see the request in order through a
 * SOAPMessageContext, and the request goes on only if each handler returned true. Response
 * handling then walks back from the last handler reached, and runtime failures surface as
 * RemoteException.
 */
package electric.jaxrpc.handler;

import electric.glue.IGLUEContextConstants;
import electric.jaxm.SOAPMessageHelper;
import electric.jaxrpc.handler.soap.SOAPMessageContextImpl;
import electric.soap.SOAPMessage;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.soap.references.chain.IChainedSOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

/**
 * JAXRPCReference is a chained reference that performs JAX-RPC client-side
 * handler chain processing.
 */
public class JAXRPCReference extends ChainedSOAPReference
    implements IChainedSOAPReference, IGLUEContextConstants 
{
    
    private HandlerChainInfo 
        handlerChainInfo;

    private Context 
        context;
  
    JAXRPCReference( Context context ){
        this.context = context;
        handlerChainInfo = (HandlerChainInfo)context.getProperty( "jaxRPCHandlerChainInfo" );
    }

    public WSDL getWSDL(){
        return nextReference.getWSDL();
    }

    public XURL getEndpoint(){
        return nextReference.getEndpoint();
    }
        
    /**
     * Performs JAX-RPC client-side handler chain processing
     */  
    public SOAPMessage handle( SOAPMessage request, Context messageContext ) 
        throws RemoteException, SecurityException 
    {
        HandlerChain handlerChain = HandlerRepo.current().getHandlerChain( handlerChainInfo );
        handlerChain = HandlerUtil.augmentHandlerChain( handlerChain, context, "clientHandler" );
        
        // A null or empty chain skips all wrapping, so the request goes to the next reference
        // unchanged.
        if ( handlerChain == null || handlerChain.size() < 1 ){
            return getNextReference().handle( request, messageContext );
        }

        SOAPMessage response = null;
        
        Handler[] handlers = new Handler[ handlerChain.size() ];
        handlerChain.toArray( handlers );
        boolean success = false;
        boolean completed = false;
                
        // The local context shadows the field, and properties set here land in messageContext, so
        // handlers can read the proxy context under internalContext.
        SOAPMessageContext context = new SOAPMessageContextImpl( messageContext, handlerChain.getRoles() );
        context.setProperty( "internalContext", this.context );
        context.setMessage( SOAPMessageHelper.create(request) );
        int i = 0;
        
        try {     
            for( ; i < handlers.length; i++ ){                           
                success = handlers[ i ].handleRequest( context );
                if ( !success ){
                    break;
                }
            }
                
            if( success ){
                // The message is read back from the context because request handlers may have
                // replaced the one wrapped above.
                response = getNextReference().handle( SOAPMessageHelper.getImplementation(context.getMessage()), 
                                                      messageContext );
		context.setMessage( SOAPMessageHelper.create(response) );
                completed = true;
            }
                
            // Example: with three handlers that all return true, i ends at 3 and drops to 2, so
            // responses run on handlers 2, 1 and 0; if handler 1 returned false, i stays 1 and
            // only handlers 1 and 0 run.
            if ( i == handlers.length ){
                i--;   // decrement so you process last handler in reverse order
            }
                
            for( ; i > -1; i-- ){
                success = handlers[ i ].handleResponse( context );
                        
                if ( !success ){
                    break;
                }
            }
        } catch ( SOAPFaultException sfe ){			
                throw new RemoteException("One or more handlers do not conform to JAX-RPC 1.1", sfe );			
        } catch ( RuntimeException jre ){
            throw new RemoteException("Client-side error", jre );
        } 

        // A handler that stopped the request still gets its response pass before this is thrown.
        if ( !completed ){
            throw new RemoteException("Unable to invoke");
        }
                           
        // Returns whatever message the response handlers left in the context, which may differ
        // from the downstream response.
        return SOAPMessageHelper.getImplementation( context.getMessage() );
    }
}
