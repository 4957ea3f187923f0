/*
 * Wraps the next reference in a client-side chain so that SOAP modules see each outgoing request
 * and the incoming response. handle builds the chain from the repository entry chosen by the
 * context's designator, then appends registry modules from the application and from this proxy
 * context. Request handlers run in order, and the call is forwarded only if all of them accept.
 * Response handlers then run backwards from the last module reached, and without any module the
 * message goes straight to the next reference.
 */
package com.talrero.soap.module;

import com.talrero.soap.context.MessageExchangeContext;

import electric.glue.IGLUEContextConstants;
import electric.jaxm.SOAPMessageHelper;
import electric.soap.SOAPMessage;
import electric.soap.references.chain.ChainedSOAPReference;
import electric.soap.references.chain.IChainedSOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

import javax.xml.rpc.soap.SOAPFaultException;

public class SOAPModuleReference extends ChainedSOAPReference
                                 implements IChainedSOAPReference, IGLUEContextConstants {

  /**
   * Proxy context given at construction; it supplies the designator and the client module
   * registry, and modules receive it as "internalContext".
   */
  private Context context;

  /**
   * Designator of type "client" with no name, used when the context holds none.
   */
  private static SOAPModuleDesignator DEFAULT = SOAPModuleDesignator.create("client", null);

  SOAPModuleReference (Context context) {
    this.context = context;
  }

  public WSDL getWSDL() {
    return nextReference.getWSDL();
  }

  public XURL getEndpoint() {
    return nextReference.getEndpoint();
  }

  public SOAPMessage handle(SOAPMessage request, Context messageContext )
    throws RemoteException, SecurityException
  {
    SOAPModuleChain soapModuleChain = getSOAPModuleChain();

    soapModuleChain = SOAPModuleUtil.augmentModuleChain(soapModuleChain, context, "clientSOAPModuleRegistry");

    // augmentModuleChain returns null only when neither the repository nor any registry yields a
    // chain; an empty chain also takes the direct path at the end.
    if( soapModuleChain != null && soapModuleChain.size() >= 1 ) {
      SOAPMessage  response = null;
      boolean      status = false;
      int          i = 0;

      ISOAPModule[] modules = soapModuleChain.getModules();
      MessageExchangeContext mepContext = new MessageExchangeContext();
      mepContext.setRoles(soapModuleChain.getRoles());
      mepContext.setRequest( SOAPMessageHelper.create(request) );

      mepContext.setProperty( "internalContext", context );

      try {
        for(; i < modules.length; i++) {
          status = modules[i].handleRequest(mepContext);
          if( !status )
            break;
        }

        if( status ) {
          // The request is read back from mepContext, so if a module replaced it, the replacement
          // is what gets forwarded. A null reply returns at once and skips every response handler.
          response = getNextReference().handle( SOAPMessageHelper.getImplementation(mepContext.getRequest()), messageContext );
          if (response == null)
              return null;

          mepContext.setResponse(SOAPMessageHelper.create(response));
        }

        mepContext.setOutbound();

        // Example with three modules: if all accept, i ends at 3 and drops to 2, so handlers 2, 1,
        // 0 run; if module 1 refuses, i stays 1, nothing is forwarded, and handlers 1 then 0 run.
        if( i == modules.length )
         i--;

        // run the response handlers in reverse, starting from the last module reached
        for( ; i > -1; i-- ) {
          status = modules[i].handleResponse(mepContext);
          if( !status )
            break;
        }

      } catch( SOAPModuleException sme ) {
        // Every failure from a module or the forwarded call, apart from checked remote errors,
        // leaves as a RemoteException.
        throw new RemoteException( "One or more handlers do not conform to Glue SOAP Module framework", sme );
      } catch( SOAPFaultException sfe ) {
        throw new RemoteException( "One or more handlers do not conform to JAX-RPC 1.1", sfe );
      } catch( RuntimeException jre ) {
        throw new RemoteException( "Client-side error", jre );
      }
      return SOAPMessageHelper.getImplementation( mepContext.getResponse() );
    }

    // no soap modules
    return getNextReference().handle( request, messageContext );
  }

  private SOAPModuleChain getSOAPModuleChain() {
    SOAPModuleDesignator soapModuleDesignator = (SOAPModuleDesignator)context.getProperty("soapModuleDesignator");
    if (soapModuleDesignator != null) {
      return SOAPModuleRepo.current().getSOAPModuleChain(soapModuleDesignator);
    }
    else {
      return SOAPModuleRepo.current().getSOAPModuleChain(DEFAULT);
    }
  }
}
