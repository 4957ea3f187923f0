package com.talrero.jaxrpc.security;

import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ThreadContext;
import electric.jaxm.SOAPMessageHelper;
import electric.soap.security.SOAPSecurityException;
import electric.soap.security.WSSContext;
import electric.soap.security.encryption.WSSEncryptionProcessor;
import electric.soap.security.signature.WSSSignatureProcessor;
import electric.soap.security.tokens.SecurityToken;
import electric.soap.security.tokens.SecurityTokenFactory;
import electric.soap.security.tokens.SecurityTokenProcessor;
import electric.util.Context;
import electric.util.XURL;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.dom.DomUtils;

import java.security.GeneralSecurityException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPMessage;

import org.jaxen.JaxenException;
import org.jaxen.dom.DOMXPath;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** implementation of the WS-Security SOAP Message Security 
 * JAX-RPC handler.
 */
public abstract class PreWSSHandler extends GenericHandler
{

	/** Supported headers. */
	static QName[] DEFAULT_SUPPORTED_HEADERS =
	{
		new QName( "http://schemas.xmlsoap.org/ws/2002/12/secext", "Security" )
	};

	/** The inbound fault name, used when authentication fails. */
	static QName FAILED_AUTHENTICATION =
		new QName( "http://schemas.xmlsoap.org/ws/2002/12/secext", "FailedAuthentication" );

	/** The inbound fault name, used when a check fails. */
	static QName FAILED_CHECK = new QName( "http://schemas.xmlsoap.org/ws/2002/12/secext", "FailedCheck" );
        
	/**
	 * Property name under which a service key can be stored.
	 */
	public static String SERVICE_KEY = "serviceKey";
	
	/**
	 * Message context property that holds the SOAPFaultException thrown by handleInbound before it
	 * propagates.
	 */
	static String SECURITY_ERROR = "webM.security.error";
	
	/** The token processor used to process messages held by this message context. */
	protected SecurityTokenProcessor tokenProcessor;

	/** The signature processor used to process messages held by this message context. */
	protected WSSSignatureProcessor signatureProcessor;

	/** The encryption processor used to process messages held by this message context. */
	protected WSSEncryptionProcessor encryptionProcessor;

	/**
	 * Replaced in init only when the HandlerInfo lists at least one header.
	 */
	protected QName[] headers = DEFAULT_SUPPORTED_HEADERS;

	/** Sole constructor.
	 */
	public PreWSSHandler() {
	}

	/** Return the headers understood by this processor */
	public QName[] getHeaders()
	{
		// Returns null, not the headers field, so the headers set in init are not reported here.
		return null;
	}

	/** Initialize the handler. */
	public void init( HandlerInfo config )
	{
		super.init( config );

		QName[] supportedHeaders = config.getHeaders();
		if( supportedHeaders != null && supportedHeaders.length > 0 )
			headers = supportedHeaders;

		// The signature and encryption processors share this token processor, so it must be
		// created first.
		tokenProcessor = new SecurityTokenProcessor();
		signatureProcessor = new WSSSignatureProcessor( tokenProcessor ); 
		encryptionProcessor = new WSSEncryptionProcessor( tokenProcessor ); 
	}

	/** Replace the message with the fault stored under SECURITY_ERROR, if there is one. */
	public boolean handleFault( MessageContext context )
	{
		return WSSecurityHandler.handleFault( context, SECURITY_ERROR );
	}

	/** <p>Listen for incoming requests that have a Security <code>SOAPHeader</code>.
	* If we find one, pull out tokens, authenticate, authorize and decrypt.
	*/
	protected boolean handleInbound( MessageContext context )
	{
		boolean status = true;
		SOAPMessageContext soapContext = (SOAPMessageContext) context;
		// Expects the "internalContext" property to hold a Context; getSecurityContext reads from
		// it without a null check.
		Context serviceContext = (Context) soapContext.getProperty( "internalContext" );

		// get info about this service's security, and quit if we don't need to understand it
		WSSContext wssContext;
		try {
			wssContext = getSecurityContext( soapContext, serviceContext );
		}
		catch( GeneralSecurityException e ) {
			if( Log.isLogging( IGLUELoggingConstants.SECURITY_EVENT ) )
				Log.log( IGLUELoggingConstants.SECURITY_EVENT, e );
			// A failed security context lookup returns false, which stops the handler chain
			// without a fault.
			return false;
		}

		// return if no security context
		if( wssContext == null ) 
        {
			return status;
		}

		// quit if the message was already handled for another WS-Security version
        String currentVersion = (String) soapContext.getProperty( "wssecurity.version" );
        // A message already claimed by another WS-Security namespace passes through unchanged.
        if( currentVersion != null && !currentVersion.equals( "http://schemas.xmlsoap.org/ws/2002/12/secext" ) ) 
            return true;

		// set up working variables
		Vector tokenList = new Vector();
		SOAPMessage message = soapContext.getMessage(); 
		electric.soap.SOAPMessage exmlMessage = SOAPMessageHelper.getImplementation( message );
		Element securityHeader = exmlMessage.getHeaderElement( 
			"http://schemas.xmlsoap.org/ws/2002/12/secext", "Security" );
		Document document = exmlMessage.getDocument();

		// don't apply this profile if there is a security header 
		// with a different namespace
		if ( ( securityHeader == null ) && ( hasSecurityHeader( document.getDocumentElement() ) ) )
			return true;

		// this is a WS-Security SOAPMessage
		soapContext.setProperty( "wssecurity.version", "http://schemas.xmlsoap.org/ws/2002/12/secext" );

		// turn token elements in the header into credentials that we can then use to get security tokens
		try {
			// Tokens are searched only within the Security header. A failure here is logged and
			// processing continues with an empty token list.
			if( securityHeader != null )
				tokenList = getSecurityTokens( wssContext.in.getTokenFactory(), securityHeader );
		}
		catch( Exception e ) {
			if( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
				Log.log( ILoggingConstants.EXCEPTION_EVENT, "problem with security tokens", e );
		}

		// store tokens in the thread for API's to get to:
		Context threadContext = Context.thread();
		// addProperty is called once per token, so the thread context may hold several "wssTokens"
		// entries.
		for( Iterator i = tokenList.iterator();i.hasNext(); )
			threadContext.addProperty( "wssTokens", i.next() );

		// authenticate:
		Vector principalList = new Vector();
		boolean authorized = wssContext.in.authenticate( exmlMessage, tokenList, principalList );
		for( Iterator i = principalList.iterator(); i.hasNext(); )
			threadContext.addProperty( "wssPrincipals", i.next() );

		// decrypt before authorizing
		Vector encryptions = new Vector();
		// Decryption must run before authorize, because authorize receives the decryptions
		// collected here.
		encryptionProcessor.decrypt( exmlMessage, encryptions, wssContext.in.guards() );

		// authorize with signatures
		if( authorized ) {
			Vector signatures = new Vector();
			boolean valid = 
				signatureProcessor.validateSignatures( exmlMessage, wssContext, signatures, tokenList );

			// Signature validation failure uses the FailedCheck code and is raised even though
			// authentication succeeded.
			if( !valid ) {
				// short circuit analysis of signature failed, serious failure
				QName 
				code = FAILED_CHECK;
				String 
				string = "security error";
				String 
				actor = "";
				SOAPFaultException 
				e = new SOAPFaultException( code, string, actor, null );
				context.setProperty( SECURITY_ERROR, e );
				throw e;
			}

			// authorize runs only when authentication succeeded, and its result replaces the
			// authentication result.
			authorized = wssContext.in.authorize( exmlMessage, signatures, encryptions, principalList );
		}

		// fault unauthorized requests:
		if( !authorized ) {
			logAuthFailure( message, serviceContext );
			QName code = FAILED_AUTHENTICATION;
			String string = "authentication error";
			String actor = "";
			SOAPFaultException e = new SOAPFaultException( code, string, actor, null );
			context.setProperty( SECURITY_ERROR, e );
			throw e;
		}

		// status is never changed, so every path that reaches here returns true.
		return status;
	}

	/** Report the authorization failure. */
	private void logAuthFailure( SOAPMessage message, Context messageContext ) {
		// "unknown" is kept when there is no service context or no endpoint.
		String serviceLocation = "unknown";
		String messageSource = "unknown";
		if( messageContext != null ) {
			XURL endpoint = (XURL) messageContext.getProperty( "endpoint" );
			if( endpoint != null )
				serviceLocation = endpoint.toString();
			// This may overwrite "unknown" with null if the property is absent.
			messageSource = messageContext.getStringProperty( "transportSource" );
		}
		if( Log.isLogging( ILoggingConstants.SECURITY_EVENT ) )
			Log.log( ILoggingConstants.SECURITY_EVENT, 
				"authorization failed for message from:" 
				+ messageSource + " to:" + serviceLocation );
		// The full message text is logged only at the security debug level.
		if( Log.isLogging( IGLUELoggingConstants.SECURITY_DEBUG_EVENT ) )
			Log.log( IGLUELoggingConstants.SECURITY_DEBUG_EVENT, 
				"authorization failed, message detail:" + message.toString() );
	}


	/* (Non Javadoc)
	* Add the security header, tokens, signatures and encryptions to outgoing messages.
	*/
	protected boolean handleOutbound( MessageContext context )
	{
		SOAPMessageContext soapContext = (SOAPMessageContext) context;
		Context serviceContext = (Context) soapContext.getProperty( "internalContext" );

		// see if we already understand
		String version = (String)soapContext.getProperty( "wssecurity.version" );

		// get info about this service's security,  quit if we don't need to understand it
		WSSContext wssContext;
		try {
			wssContext = getSecurityContext( soapContext, serviceContext );
		}
		catch( GeneralSecurityException e ) {
			if( Log.isLogging( IGLUELoggingConstants.SECURITY_EVENT ) )
				Log.log( IGLUELoggingConstants.SECURITY_EVENT, e );
			return false;
		}

		// return if not applicable
		if( ( version != null && !version.equals( "http://schemas.xmlsoap.org/ws/2002/12/secext" ) ) 
			|| ( wssContext == null ) )
		{
			// Returning true lets the message continue unsecured when this profile does not apply.
			return true;
		}

		// this is a 200212 WS-Security SOAPMessage
		soapContext.setProperty( "wssecurity.version", "http://schemas.xmlsoap.org/ws/2002/12/secext" );

		// clear security tokens and replace them
		ThreadContext.removeProperty( "wssTokens" );

		// get the wire message:
		SOAPMessage message = soapContext.getMessage();
		electric.soap.SOAPMessage exmlMessage = SOAPMessageHelper.getImplementation( message );
		Element envelope = exmlMessage.getEnvelope();

		// do namespace readjustment
        envelope.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:wsu", "http://schemas.xmlsoap.org/ws/2002/07/utility" );
        envelope.setAttributeNS( "http://www.w3.org/2000/xmlns/", "xmlns:wsse", "http://schemas.xmlsoap.org/ws/2002/12/secext" );

		// get or create the security header
		Element securityHeader = exmlMessage.getHeaderElement( "http://schemas.xmlsoap.org/ws/2002/12/secext", "Security" );
		if( securityHeader == null ) {
			// The new header uses the wsse prefix declared on the envelope above.
			securityHeader = exmlMessage.getDocument().createElementNS(
					"http://schemas.xmlsoap.org/ws/2002/12/secext", "wsse:Security" );
			exmlMessage.addHeader().appendChild( securityHeader );
		}

		// insert Security elements as per the security context specs
		try {
			// tokenToId is filled by addTokens and read by the encryption steps, so tokens must be
			// added first.
			Hashtable tokenToId = new Hashtable();
			signatureProcessor.addTokens( exmlMessage, wssContext, securityHeader, tokenToId );
			// Signatures are added before encryption, so the signing covers the content in
			// plaintext form.
			signatureProcessor.addSignatures( exmlMessage, wssContext, securityHeader );
			encryptionProcessor.addEncryptionCertificates( exmlMessage, wssContext, securityHeader, tokenToId );
			encryptionProcessor.addEncryptions( exmlMessage, wssContext, securityHeader, tokenToId );
		} 
		catch( SOAPSecurityException e ) {
			if( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
				Log.log( ILoggingConstants.EXCEPTION_EVENT, "problem applying message security", e );
			// Every failure here becomes a JAXRPCException, and the message is not sent
			// half-secured silently.
			throw new JAXRPCException( "problem applying message security", e );
		}
		catch( Exception e ) {
			if( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
				Log.log( ILoggingConstants.EXCEPTION_EVENT, "problem applying message security", e );
			throw new JAXRPCException( "problem applying message security", e );
		}
		
		return true;
	}

	/** Get the context for the given message handled by this processor.
	* Default is a property named "wssContext" in the service context.
	*/
	protected WSSContext getSecurityContext( SOAPMessageContext soapContext, Context serviceContext )
		throws GeneralSecurityException 
	{
		// Throws a NullPointerException when serviceContext is null. Returns null when no
		// "wssContext" property is set, which callers treat as "no security".
		return (WSSContext)serviceContext.getProperty( "wssContext" );
	}

	

	/** Using the given token factory, create the token objects represented by the given <code>Security</code>
	* header element.
	*/
	protected Vector getSecurityTokens( SecurityTokenFactory factory, Element securityHeader )
		throws JaxenException
	{
		Vector securityTokens = new Vector();

		// for each BinarySecurityToken element, extract a token
		DOMXPath xpath = new DOMXPath( ".//wsse:BinarySecurityToken" );
		xpath.addNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/12/secext" );
		Iterator tokens = xpath.selectNodes( securityHeader ).iterator();
		while( tokens.hasNext() ) {
			Element tokenElement = (Element)tokens.next();
			SecurityToken binaryToken = factory.createToken( tokenElement );
			securityTokens.addElement( binaryToken );
		}

		// for each UsernameToken element, extract a credential
		xpath = new DOMXPath( ".//wsse:UsernameToken" );
		xpath.addNamespace( "wsse", "http://schemas.xmlsoap.org/ws/2002/12/secext" );
		tokens = xpath.selectNodes( securityHeader ).iterator();
		while( tokens.hasNext() ) {
			Element tokenElement = (Element)tokens.next();
			SecurityToken userToken = factory.createToken( tokenElement );
			securityTokens.addElement( userToken );
		}

		return securityTokens;
	}
	
	/**
	 * The lookup matches the local or qualified name "Security" in any namespace, unlike the
	 * namespaced header lookup.
	 */
	private boolean hasSecurityHeader( Element envelope )
	{
		//get Header
		Element header = DomUtils.getElement( envelope, "Header" );
		if( header == null )
			return false;

		// find Security elements in header
		NodeList securityHeaders = header.getElementsByTagName( "Security" );

		return securityHeaders.getLength() > 0;
	}

}
