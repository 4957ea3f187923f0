/*
 * Runs a server-side JAX-RPC handler chain around the next SOAP handler for each message. The
 * chain is rebuilt on every call from the current application's HandlerRepo, using the
 * "handler-chain" name read from the service context, and is then extended with "serverHandler"
 * property handlers. Before any handler runs, every mandatory header aimed at the chain's roles
 * must be understood by the chain, or a MustUnderstand fault is returned. Handlers then share one
 * SOAPMessageContext: handleRequest runs in order, then the next handler, then handleResponse in
 * reverse, and handleFault runs in reverse when a SOAPFaultException is thrown.
 */
package electric.jaxrpc.handler;

import electric.glue.IGLUEContextConstants;
import electric.jaxm.SOAPMessageHelper;
import electric.jaxrpc.handler.soap.SOAPMessageContextImpl;
import electric.service.IService;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.handlers.chain.ChainedSOAPHandler;
import electric.util.Context;
import electric.xml.dom.Elements;

import java.rmi.RemoteException;
import java.util.HashSet;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.Handler;
import javax.xml.rpc.handler.HandlerChain;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;

import org.w3c.dom.Element;

/**
 * Runs the configured JAX-RPC handler chain around the next SOAP handler.
 */

public class JAXRPCHandler extends ChainedSOAPHandler
   implements ISOAPHandler, ISOAPConstants, IGLUEContextConstants{

   private IService service;
   private HandlerChainInfo handlerChainInfo;

   JAXRPCHandler( ISOAPHandler nextHandler, IService service )
   {
      super( nextHandler);
      this.service = service;

      String handlerChain = service.getContext().getStringProperty( "handler-chain" );
      if( handlerChain != null )
      {
         // Without the property the info stays null, HandlerRepo returns no chain, and only
         // property-configured handlers can apply.
         this.handlerChainInfo = new HandlerChainInfo( handlerChain );
      }
   }

	/**
	 * Handle the message.
	 *
    * @param request
	 * @param messageContext context information associated with a SOAP invocation
	 * @exception RemoteException will get marshalled as a SOAP Fault
	 * @exception SecurityException will get marshalled as a SOAP Fault
	 */
	public SOAPMessage handle( SOAPMessage request, Context messageContext )
	    throws RemoteException, SecurityException
   {
      HandlerChain handlerChain = HandlerRepo.current().getHandlerChain( handlerChainInfo );
      handlerChain = HandlerUtil.augmentHandlerChain( handlerChain,
                                                      service.getContext(),
                                                      "serverHandler");
      // With no handlers, the message passes straight through to the next handler.
      if( handlerChain == null || handlerChain.size() < 1 )
      {
         return getNextHandler().handle( request, messageContext );
      }

      /* determine soap roles
       */
      String[] roles = handlerChain.getRoles();
      Elements headerElements = request.getHeaderElements();
      // The array holds one header info per header element, filled in document order.
      SOAPHeaderInfo[] soapHeaderInfos = new SOAPHeaderInfo[ headerElements.size() ];
      int i = 0;
      while( headerElements.hasMoreElements() )
      {
         soapHeaderInfos[ i ] = createSOAPHeaderInfo( headerElements.next(),
                                                      request.getSoapVersion() );
         i++;
      }
      // Example: with chain roles {urn:r}, a mustUnderstand header with role urn:r or with no role
      // is checked, while one aimed at urn:other is not.
      SOAPHeaderInfo[] mustUnderstandHeaders = getMustUnderstandHeaders( soapHeaderInfos, roles );
      SOAPMessage response = null;
      for( int k=0; k<mustUnderstandHeaders.length; k++ )
      {
         // A header counts as understood only if some handler in the chain declared its qualified
         // name.
         if( !((HandlerChainImpl)handlerChain).canUnderstand( mustUnderstandHeaders[ k ].header ) )
         {
            // The fault names the header's role, or the version's next role when none was given,
            // and no handler runs.
            SOAPException exception =
               new SOAPException( "One or more mandatory SOAP header blocks not understood",
                                  "MustUnderstand",
                                  mustUnderstandHeaders[ k ].role != null ?
                                    mustUnderstandHeaders[ k ].role :
                                    getNextRole( request.getSoapVersion() ),
                                  "" );
            response = new SOAPMessage( request.getSoapVersion() );
            response.setException( exception );

            return response;
         }
      }

      Handler[] handlers = new Handler[ handlerChain.size() ];
      handlerChain.toArray( handlers );

      boolean success = false;
      int handlerIndex=0;
      SOAPMessageContext context = new SOAPMessageContextImpl( messageContext,
                                                               handlerChain.getRoles() );
      // Handlers can reach the service context under the internal context key.
      context.setProperty( IHandlerConstants.INTERNAL_CONTEXT, service.getContext() );
      context.setMessage( SOAPMessageHelper.create( request ) );

      try
      {  /* invoke handleRequest
          */
         for( ; handlerIndex<handlers.length; handlerIndex++ )
         {
            // The loop stops at the first handler that returns false and leaves handlerIndex on
            // that handler.
            success = handlers[ handlerIndex ].handleRequest( context );
            if( !success )
            {
               break;
            }
         }

         // On a false return the next handler is skipped, and the response phase works on whatever
         // message the context holds.
         if( success )
         {
            response = getNextHandler().handle(
                          SOAPMessageHelper.getImplementation( context.getMessage() ),
                          messageContext );
            context.setMessage( SOAPMessageHelper.create( response ) );
         }

         // Example: three handlers that all return true leave the index at 3, which is moved to 2
         // so handleResponse runs on handlers 2, 1 and 0; if handler 1 returns false,
         // handleResponse runs on 1 and 0.
         if( handlerIndex == handlers.length )
         {
            handlerIndex--;
         }

         /* invoke handleResponse
          */
         for( ; handlerIndex > -1; handlerIndex-- )
         {
            // A false return ends the response phase, and the earlier handlers are not called.
            success = handlers[ handlerIndex ].handleResponse( context );
            if( !success )
            {
               break;
            }
         }
      }
      catch( JAXRPCException jre )
      {
         // A JAXRPCException thrown anywhere in the try block discards the message and returns a
         // generic Server fault without calling handleFault.
         SOAPException exception =
               new SOAPException( "The message could not be processed for reasons "+
                                  "attributable to the processing of the message rather than "+
                                  "to the contents of the message itself",
                                  "Server",
                                  null,
                                  "" );
         response = new SOAPMessage( request.getSoapVersion() );
         response.setException( exception );

         return response;

      }
      catch( SOAPFaultException sfe )
      {
         // Fault handlers run backward from the handler that threw, on a fault reply made of the
         // exception, and the context message is returned.
         response = new SOAPMessage( request.getSoapVersion() );
         // Only the local part of the fault code is carried into the fault message.
         response.setException( new SOAPException( sfe.getFaultString(), sfe.getFaultCode().getLocalPart(), sfe.getFaultActor(), "" ) );
         context.setMessage( SOAPMessageHelper.create( response ) );
         // The index still marks the handler that threw. When the throw came after every
         // handleRequest succeeded, for example from the next handler, the index equals the length
         // and is moved to the last handler.
         if( handlerIndex == handlers.length )
         {
            handlerIndex--;
         }
         if( handlerIndex > -1 )
         {
            for( ; handlerIndex>-1; handlerIndex-- )
            {
               // Fault processing stops at the first handler that returns false.
               success = handlers[ handlerIndex ].handleFault( context );
               if( !success )
               {
                  break;
               }
            }
         }
      }

      // The reply is the context message, so changes that handlers made in any phase reach the
      // caller.
      return SOAPMessageHelper.getImplementation( context.getMessage() );
	}

   private SOAPHeaderInfo createSOAPHeaderInfo( Element soapHeader, String soapVersion )
   {
      QName header = new QName( soapHeader.getNamespaceURI(), soapHeader.getLocalName() );
      String role = null;
      String strMustUnderstand = null;
      boolean mustUnderstand = false;
      // SOAP 1.1 headers carry actor and mustUnderstand in the 1.1 envelope namespace; any other
      // version is read with the SOAP 1.2 role attribute.
      if( soapVersion.equals( "http://schemas.xmlsoap.org/soap/envelope/" ) )
      {
         role = soapHeader.getAttributeNS( "http://schemas.xmlsoap.org/soap/envelope/", "actor" );
         strMustUnderstand = soapHeader.getAttributeNS( "http://schemas.xmlsoap.org/soap/envelope/", "mustUnderstand" );
      }
      else
      {
         role = soapHeader.getAttributeNS( "http://www.w3.org/2003/05/soap-envelope", "role" );
         strMustUnderstand = soapHeader.getAttributeNS( "http://www.w3.org/2003/05/soap-envelope", "mustUnderstand" );
      }

      // DOM returns an empty string for a missing attribute, so an absent mustUnderstand counts as
      // false and only "true" or "1" make a header mandatory; an empty role becomes null.
      mustUnderstand = strMustUnderstand.equals( "true" ) || strMustUnderstand.equals( "1" );

      return new SOAPHeaderInfo( header, role.length() == 0 ? null : role, mustUnderstand );
   }

   private String getNextRole( String soapVersion )
   {
      if( soapVersion.equals( "http://schemas.xmlsoap.org/soap/envelope/" ) )
      {
         return "http://schemas.xmlsoap.org/soap/actor/next";
      }
      else
      {
         return "http://www.w3.org/2003/05/soap-envelope/role/next";
      }
   }

   private SOAPHeaderInfo[] getMustUnderstandHeaders( SOAPHeaderInfo[] soapHeaderInfos,
                                                      String[] roles )
   {
      // A set collects the mandatory headers, and its iteration order decides which header a
      // MustUnderstand fault names when several are not understood.
      HashSet headers = new HashSet();
      for( int i=0; i<soapHeaderInfos.length; i++ )
      {
         if( soapHeaderInfos[ i ].mustUnderstand )
         {
            if( soapHeaderInfos[ i ].role != null )
            {
               // With null roles this loop never runs, so only mandatory headers without a role
               // are checked.
               for( int j=0; roles != null && j<roles.length; j++ )
               {
                  if( soapHeaderInfos[ i ].role.equals( roles[ j ] ) )
                  {
                     headers.add( soapHeaderInfos[ i ] );
                     break;
                  }
               }
            }
            else
            {
               headers.add( soapHeaderInfos[ i ] );
            }
         }
      }

      SOAPHeaderInfo[] mustUnderstandHeaders = new SOAPHeaderInfo[ headers.size() ];
      headers.toArray( mustUnderstandHeaders );

      return mustUnderstandHeaders;
   }
}
