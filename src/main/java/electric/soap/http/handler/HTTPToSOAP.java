/*
 * Turns SOAP requests carried over HTTP into calls on a registered service and writes the reply
 * back over HTTP. The service method decides whether a request is SOAP and looks the service up in
 * the Registry by server root plus path info. It reads the message through readRequest, which
 * picks the plain, DIME or MIME reader, and copies the HTTP headers into the message. It then runs
 * the service's handler chain with a message context and writes the reply through writeResponse.
 * Failures while reading become a fault via writeException, and failures during invocation become
 * a fixed "Service temporarily unavailable" fault. Attachments the body doesn't reference are kept
 * in ThreadContext under "unreferencedAttachments" and removed again after the call.
 */
package electric.soap.http.handler;

import electric.glue.IGLUEContextConstants;
import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ThreadContext;
import electric.registry.Registry;
import electric.server.IServer;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.servlet.util.HTTPServletUtil;
import electric.soap.ISOAPConstants;
import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ByteArray;
import electric.util.dime.IDIMEConstants;
import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.java.VMOptions;
import electric.util.log.Log;
import electric.util.mime.MIMEData;
import electric.util.mime.MIMEHeaders;
import electric.util.string.Strings;
import electric.wsdl.WSDL;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Processes SOAP RPC messages
 */
public final class HTTPToSOAP implements IServletHandler, IHTTPConstants, ISOAPConstants, IGLUELoggingConstants, IGLUEContextConstants, IDIMEConstants
{
    /**
     * Shared fault replies for invocation failures, one for each envelope version; each gets its
     * fault set lazily the first time it is needed.
     */
    private static SOAPMessage GENERAL_ERROR_11 = new SOAPMessage();
    private static SOAPMessage GENERAL_ERROR_12 = new SOAPMessage("http://www.w3.org/2003/05/soap-envelope");
    /**
     * These flags belong to each instance while the messages are static, so each handler instance
     * sets the fault on the shared message once.
     */
    private boolean exceptionInitialized11=false;
    private boolean exceptionInitialized12=false;

	/**
	 * Registers this class with ServletServer as a handler type for incoming HTTP requests.
	 */
	public static void startup()
	{	
		ServletServer.addHandlerType( HTTPToSOAP.class );
	}



	/**
	 * No setup; all state used by service is per request or static.
	 */
	public void init( IServer server )
	{
	}


	/**
	 * Returns false when the request is not taken up here and true once a SOAP reply or fault has
	 * been written.
	 */
	public boolean service( IServer server, HttpServletRequest httpRequest, HttpServletResponse httpResponse ) throws IOException
	{
		// Without a root no registry path can be built.
		if( server.getRoot() == null ) return false;
		
		String contentType = httpRequest.getContentType();
		boolean multipart = HTTPUtil.isMultipart( contentType );
		// The GLUEOptimized header selects the optimizations and, read in the try below, the default
		// envelope version. The content type checked here can still switch the version to SOAP 1.2.
		String optimized = httpRequest.getHeader("GLUEOptimized");
		String soapVersion = null;
		// SOAP 1.2 is recognised by its media type; any other request must carry a SOAPAction
		// header or be multipart, so a text/xml POST with no SOAPAction returns false here.
		if( contentType != null && contentType.startsWith("application/soap+xml") )
		{
			soapVersion =  "http://www.w3.org/2003/05/soap-envelope";
		}
		else if( httpRequest.getHeader( "SOAPAction" ) == null && !multipart ) return false;
		if( Log.isLogging( HTTP_EVENT ) ) Log.log( HTTP_EVENT, "request from " + httpRequest.getRemoteHost() + "\n" + httpRequest );
	
		SOAPMessage soapRequest	= null;
		WSDL wsdl				= null;
		Object service;
		Context serviceContext;
		
		// The registry key joins the server root with the request's path info.
		String path = Strings.splice(server.getRoot(), httpRequest.getPathInfo() );
		try
		{
			SOAPOptimizations optimizations = SOAPOptimizations.getSOAPOptimizations(optimized);
			// The optimizations decide the envelope version only when the content type has not
			// already chosen SOAP 1.2.
			if( soapVersion == null )
				soapVersion = optimizations.isSoap12() ? "http://www.w3.org/2003/05/soap-envelope" : "http://schemas.xmlsoap.org/soap/envelope/";
		    service = Registry.get(path);
		    
			if( service == null )
			{
				// A 500 is sent here, yet false is still returned.
				httpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,"service not found");
				return false;
			}

			if( service instanceof IService )			
			    wsdl = ((IService)service).getWSDL();									

			// A registered object that is not an IService gets a null WSDL and context here, then
			// fails the cast in the next try and ends in the general-error reply.
			serviceContext = (service instanceof IService) ? ((IService)service).getContext() : null;

            Vector unreferencedAttachments = new Vector();
			// The reader fills unreferencedAttachments as a side effect.
			soapRequest	= readRequest( httpRequest, optimizations, contentType, serviceContext, multipart, wsdl, unreferencedAttachments, soapVersion);

            // can't process soap message (e.g. a soap 1.2 soap message with no body) 
            if ( soapRequest.getBody() == null )
                throw new IOException( "Cannot process soap message without body." );

            // store any unreferenced attachments in the thread context
            for( int i = 0; i < unreferencedAttachments.size(); i++ ) {
                // Every attachment goes under the same key, so handlers later in the chain can
                // find them through the thread context.
                MIMEData attachment = (MIMEData)unreferencedAttachments.elementAt(i);
                ThreadContext.addProperty( "unreferencedAttachments", attachment );
            }

            // Headers are copied only after a successful read, so handlers in the chain see the
            // transport headers alongside the message.
            readMIMEHeaders( soapRequest, httpRequest );
		}
		catch( Throwable t )
		{
		    // soapRequest is still null if reading threw, in which case writeException falls back
		    // to a SOAP 1.1 fault.
		    writeException( soapRequest, t, httpRequest, httpResponse, wsdl, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
		    ThreadContext.removeProperties("unreferencedAttachments");
		    return true;
		}

		try
		{
			// The endpoint is built from the path alone, with the other parts null and the port
			// -1.
			XURL endpoint				= new XURL( null, null, -1, path, null );
			IService iservice				= (IService) service;
	        // The chain is fetched for this service on every call; SOAPLoggingHandler reads the
	        // "endpoint" property set below.
	        ISOAPHandler handlerChain   = SOAPHandlerFactories.getSOAPHandlerChain(iservice);		 
			Context messageContext		= new Context();
			
			messageContext.setProperty( "queryString", httpRequest.getQueryString() );
			messageContext.setProperty( "endpoint", endpoint );
			messageContext.setProperty( "transportSource", httpRequest.getRemoteAddr() );
			
			SOAPMessage soapResponse = handlerChain.handle( soapRequest, messageContext );
			writeResponse( soapResponse, httpRequest, httpResponse, wsdl, serviceContext );
			return true;
		}
		//catch java.lang.Errors so we don't crash.
		catch (Error e) 
		{
		    // The Error and Exception branches behave the same: log, pick the shared fault that
		    // matches the request's envelope version, and answer 500.
		    Log.logException("Invocation caused a java.lang.Error.  Returning 500.",e);
            if ( soapRequest.getSoapVersion().equals("http://www.w3.org/2003/05/soap-envelope") )
            {
                if ( !exceptionInitialized12 ) {		
                    GENERAL_ERROR_12.setException(new SOAPException("Service temporarily unavailable.", "Server"));
                    exceptionInitialized12 = true;
                }
                returnGeneralError( GENERAL_ERROR_12, httpRequest, httpResponse, wsdl, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
            else
            {
                if ( !exceptionInitialized11 ) {		
                    GENERAL_ERROR_11.setException(new SOAPException("Service temporarily unavailable.", "Server"));
                    exceptionInitialized11 = true;
                }
                returnGeneralError( GENERAL_ERROR_11, httpRequest, httpResponse, wsdl, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }

		    return true;		    
		}
		//catch exceptions so we don't crash.
		catch (Exception e) 
		{
		    Log.logException("Invocation caused a java.lang.Error.  Returning 500.",e);            
            if ( soapRequest.getSoapVersion().equals("http://www.w3.org/2003/05/soap-envelope") )
            {
                if ( !exceptionInitialized12 ) {		
                    GENERAL_ERROR_12.setException(new SOAPException("Service temporarily unavailable.", "Server"));
                    exceptionInitialized12 = true;
                }
                returnGeneralError( GENERAL_ERROR_12, httpRequest, httpResponse, wsdl, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }
            else
            {
                if ( !exceptionInitialized11 ) {		
                    GENERAL_ERROR_11.setException(new SOAPException("Service temporarily unavailable.", "Server"));
                    exceptionInitialized11 = true;
                }
                returnGeneralError( GENERAL_ERROR_11, httpRequest, httpResponse, wsdl, HttpServletResponse.SC_INTERNAL_SERVER_ERROR );
            }

		    return true;		    
		}
		finally
		{
		    ThreadContext.removeProperties("unreferencedAttachments");
		}
	}


	
	/**
	 * Non-multipart requests use the plain reader, which is the only one given soapVersion; DIME
	 * multipart uses the DIME reader, and any other multipart uses MIME.
	 */
	private SOAPMessage readRequest( HttpServletRequest httpRequest, SOAPOptimizations optimizations, String contentType, Context serviceContext, boolean multipart, WSDL wsdl, Vector unreferencedAttachments, String soapVersion ) throws IOException, SAXException, ParserConfigurationException
	{
		if( !multipart )
		{
			return ServerNoAttachments.readRequest( httpRequest, optimizations, serviceContext, wsdl, unreferencedAttachments, soapVersion );
		}
		else if( HTTPUtil.isDIMEMultipart( contentType ) )
		{
			return ServerDIME.readRequest( httpRequest, optimizations, serviceContext, wsdl, unreferencedAttachments);
		}
		else
		{
			return ServerMIME.readRequest( httpRequest, optimizations, serviceContext, wsdl, unreferencedAttachments  );
		}
	}


	/**
	 * When the container supports getHeaders, every value of a repeated header is added; otherwise
	 * only the value returned by getHeader is added.
	 */
	private void readMIMEHeaders( SOAPMessage soapRequest, HttpServletRequest httpRequest )
	{
		for ( Enumeration names = httpRequest.getHeaderNames(); names.hasMoreElements() ; )
		{
			String name = (String)names.nextElement();
			
			if( VMOptions.supportsGetHeaders( httpRequest ) )
			{
				for( Enumeration headers = httpRequest.getHeaders( name ); headers.hasMoreElements(); )
				{
					soapRequest.addMIMEHeader( name, (String)headers.nextElement() );
				}
			}
			else
			{
				soapRequest.addMIMEHeader( name, httpRequest.getHeader( name ) );
			}
		}
	}



	/**
	 * Any non-null value stored under the given key counts as present.
	 */
	public boolean hasUnreferencedAttachments( String directionFlag )
	{
	    Object obj	= ThreadContext.getProperty( directionFlag );
        return obj != null;
	}
	
		
	
	private void writeResponse( SOAPMessage soapResponse, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WSDL wsdl, Context serviceContext ) throws IOException
	{
	    // A fault reply gets status 500, anything else 200.
	    int response = soapResponse.isException() ? HttpServletResponse.SC_INTERNAL_SERVER_ERROR : HttpServletResponse.SC_OK;
	    setStatusAndHeaders( soapResponse, httpResponse, response);
		
		// DIME is chosen only when the response has unreferenced attachments and its attachment
		// style is "dime" in any case; a response with its own attachments but no unreferenced
		// ones goes out as MIME even in dime style.
		if( !soapResponse.hasAttachments() && !hasUnreferencedAttachments("responseUnreferencedAttachments") )		//no attachments to send
		{
			ServerNoAttachments.writeResponse( soapResponse, httpRequest, httpResponse, wsdl );
		}
		else if( hasUnreferencedAttachments("responseUnreferencedAttachments") && "dime".equalsIgnoreCase(soapResponse.getAttachmentStyle() ) )
		{
			ServerDIME.writeResponse( soapResponse, httpRequest, httpResponse, wsdl);
		}
		else 
		{
			ServerMIME.writeResponse( soapResponse, httpRequest, httpResponse, wsdl );
		}
	}
	

	
	private void writeException( SOAPMessage request, Throwable t, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WSDL wsdl, int responseCode ) throws IOException
	{
		// request is null when reading failed before any message existed.
		String soapVersion					= request == null ? "http://schemas.xmlsoap.org/soap/envelope/" : request.getSoapVersion();
        SOAPMessage soapResponse			= new SOAPMessage(soapVersion);		
		
		// Non-SOAP throwables are wrapped as Client faults; SOAPExceptions keep their own fault
		// code.
		if( t instanceof SOAPException )
        {
            soapResponse.setException( t );
        }
        else
        {
			soapResponse.setException( new SOAPException( t, "Client" ) );
        }
		
		setStatusAndHeaders( soapResponse, httpResponse, responseCode );
        
        ByteArray byteArray = soapResponse.getByteArray( wsdl );        
        HTTPServletUtil.writeContent( httpRequest, httpResponse, byteArray );
	}
	
	/**
	 * Writes a prebuilt message as is, adding only status and headers.
	 */
	private void returnGeneralError( SOAPMessage response, HttpServletRequest httpRequest, HttpServletResponse httpResponse, WSDL wsdl, int responseCode ) throws IOException
	{		
		setStatusAndHeaders( response, httpResponse, responseCode );
        
        ByteArray byteArray = response.getByteArray( wsdl );        
        HTTPServletUtil.writeContent( httpRequest, httpResponse, byteArray );
	}	
		
	
	private void setStatusAndHeaders( SOAPMessage soapResponse, HttpServletResponse httpResponse, int responseStatus )
	{
		httpResponse.setStatus( responseStatus );
		// The message's own MIME headers are added before the standard ones, which lets the
		// containsHeader check below see a Content-Type supplied by the message.
		addTransportHeaders( soapResponse, httpResponse );
		
		if( soapResponse.getOptimizations().hasOptimizations() )
		{
			// The SOAP 1.2 flag is synced to the real envelope version before the description is
			// sent in the GLUEOptimized header.
			soapResponse.getOptimizations().setSoap12( soapResponse.getSoapVersion().equals( "http://www.w3.org/2003/05/soap-envelope" ) );
			httpResponse.setHeader( "GLUEOptimized", soapResponse.getOptimizations().getDescription() );		
		}
		else
		{
			httpResponse.setDateHeader	( "Date"	, System.currentTimeMillis() );
			String soapVersion = soapResponse.getSoapVersion();
			if( soapVersion != null && soapVersion.equals( "http://www.w3.org/2003/05/soap-envelope" ) )
			{
				// The SOAP 1.2 media type is set only if the message's headers did not already
				// supply a Content-Type.
				if( !httpResponse.containsHeader( "Content-Type" ) )
					httpResponse.setContentType( "application/soap+xml" );	
			}
			else if( !soapResponse.getOptimizations().hasOptimizations() )
			{
				// Any other version, including null, gets the SOAP 1.1 text/xml type.
				httpResponse.setContentType( "text/xml; charset=UTF-8" );
			}
			httpResponse.setHeader		( "Server"		, SERVER_TYPE );
		}
	}
	
	
	private void addTransportHeaders( SOAPMessage soapResponse, HttpServletResponse httpResponse )
	{
		MIMEHeaders headers = soapResponse.getMIMEHeaders();
		
		if( headers == null ) return;
		
		// addHeader is used rather than setHeader, so a header with several values is sent once
		// per value.
		for( Enumeration names = headers.getHeaderNames(); names.hasMoreElements(); )
		{
			String name = (String) names.nextElement();
			
			for( Enumeration values = headers.getHeaders( name ); values.hasMoreElements(); )
			{
				httpResponse.addHeader( name, (String) values.nextElement() );
			}
		}
	}
}
