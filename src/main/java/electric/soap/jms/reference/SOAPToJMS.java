/*
 * Sends SOAP requests over JMS queues on behalf of a client proxy. handle resolves the factory and
 * queue names from the proxy context, builds the connection and queues once per instance through
 * the synchronized createJMSObjects, and writes the serialized request into a BytesMessage. With
 * no "async" property it blocks on a temporary queue for the reply and turns it into a
 * SOAPMessage. Otherwise it attaches an AsyncTransport to the Async object and returns null.
 * Sessions come from a pool in JMS and go back to it on the failure paths and after a synchronous
 * reply.
 */
package electric.soap.jms.reference;

import electric.glue.IGLUELoggingConstants;
import electric.server.jms.AsyncTransport;
import electric.server.jms.IJMSAdapter;
import electric.server.jms.IJMSConstants;
import electric.server.jms.JMS;
import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.soap.references.ISOAPReference;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ByteArray;
import electric.util.async.Async;
import electric.util.jms.JMSUtil;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.wsdl.WSDL;

import java.rmi.RemoteException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;
import javax.naming.NamingException;

/**
 * Acts as the client-side SOAP reference for JMS endpoints, holding per-instance connection state
 * plus a factory shared by every instance.
 */
public final class SOAPToJMS implements ISOAPReference, IJMSConstants, IGLUELoggingConstants
{

	/**
	 * Shared by every instance; set by the first successful lookup and reused afterwards, because
	 * the null check skips later lookups.
	 */
	private static	QueueConnectionFactory		appWideConnFactory;
	/**
	 * Overwritten by each instance's initialization and handed to AsyncTransport so the later
	 * receive knows the factory name.
	 */
	private static	String						appWideConnFactoryName;

	private	XURL					endpoint;
	private	WSDL					wsdl;
	private	QueueConnection			queueConnection;
	private	Queue					requestQueue;
	private	Queue					responseQueue;
	/**
	 * Set only after every step in createJMSObjects succeeds, so a failed initialization is
	 * attempted again on the next call.
	 */
	private	boolean					isInitialized;
	private	Context					proxyContext;

	//__________________________________________________________________________
	public
	SOAPToJMS( XURL endpoint, WSDL wsdl, Context proxyContext )
	{
		this.endpoint = endpoint;
		this.wsdl = wsdl;
		this.proxyContext = proxyContext;
	}

	//__________________________________________________________________________
	public
	String
	toString()
	{
		return "SOAPToJMS( " + endpoint + " )";	
	}

	//__________________________________________________________________________
	public
	WSDL getWSDL()
	{
		return wsdl;
	}

	//__________________________________________________________________________
	public
	XURL getEndpoint()
	{
		return endpoint;
	}

	//__________________________________________________________________________
	public
	SOAPMessage
	handle(
			SOAPMessage request,
			Context context
		 )
		 throws
		 	RemoteException,
		 	SecurityException
	{
		// A non-null "async" property selects the fire-and-return path below instead of the
		// blocking one.
		Async async = (Async)context.getProperty( "async" );
        String requestQueueName = (String)Context.getProperty( proxyContext, "jmsQueue" );
        String responseQueueName = (String)Context.getProperty( proxyContext, "jmsResponseQueue" );
        String queueFactory = (String)Context.getProperty( proxyContext, "jmsQueueConnectionFactory" );
        QueueSession queueSession = null;

        // ensure that all values or none have been specified for the properties
		// requestQueueName and queueFactory
		validateAdminObjects( requestQueueName, queueFactory );

		String[] admObj = null;
       	try {
			// The returned array replaces the configured names: element 0 becomes the factory name
			// and element 1 the request queue name.
			admObj = JMS.findAdminObjects( requestQueueName, queueFactory, Strings.getEndpoint( endpoint.getFile() ) );
		} catch( Exception e ) {
			if( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, "unable to find jms admin objects", e );	
			throw new RemoteException( "unable to find admin objects. " + e.toString() );
		}

		queueFactory = admObj[0];
		requestQueueName = admObj[1];

       	try {
       		// Runs its body only on the first successful call per instance; the stored
       		// proxyContext, not the per-call context, drives the setup.
       		createJMSObjects( queueFactory, requestQueueName, responseQueueName, proxyContext );
       	} catch( Exception e ) {
       		String msg = "unable to create jms object hierarchy. ";
			if( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, msg, e );
			throw new RemoteException( msg + e.toString() );
       	}

		BytesMessage message;
		try {
			// The session is borrowed from the pool and must reach JMS.returnQueueSession, or the
			// AsyncTransport in the async path.
			queueSession = JMS.getQueueSession(); 
			message = queueSession.createBytesMessage();
		} catch( JMSException e ) {
			String msg = "unable to create JMS BytesMessage. ";
			if( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, msg, e );
			throw new RemoteException( msg + e.toString() );
		}

		try {
			// Serialization uses this reference's WSDL; only the valid slice given by offset and
			// length is copied into the message.
			ByteArray byteArray = request.getByteArray( getWSDL() );
			message.writeBytes( byteArray.bytes, byteArray.offset, byteArray.length );
		} catch( Exception e ) {
			String msg = "unable to write message bytes to BytesMessage. ";
			JMS.returnQueueSession( queueSession );
			if( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, msg, e );
			throw new RemoteException( msg + e.toString() );
		}

		// set string properties on the message before sending it out on its ways.
		SOAPOptimizations optimizations = request.getOptimizations();  
		try {

			// Carries the full endpoint string with every request, whichever path is taken.
			message.setStringProperty( "serviceURN", endpoint.toString() );
			if( optimizations.getDescription() != null )
			{
				// need the soap version in use by the request to build a faithful response.
				optimizations.setSoap12( 
					request.getSoapVersion().equals( "http://www.w3.org/2003/05/soap-envelope" ) );
				message.setStringProperty( "GLUEOptimized", optimizations.getDescription() );
			}
		} catch( Exception e ) {
			String msg = "unable to set String properties on the outgoing message. ";
			JMS.returnQueueSession( queueSession );
			if( Log.isLogging( EXCEPTION_EVENT ) )
				Log.log( EXCEPTION_EVENT, msg, e );
			throw new RemoteException( msg + e.toString() );
		}


		if( async == null ) {
	   		// send the request and wait for its reply.
			TemporaryQueue tempQueue = null;
			QueueReceiver receiver = null;
			QueueSender sender = null;

			try {
				// sends on requestQueue and blocks on a temporary queue until one reply arrives,
				// with no timeout.
				tempQueue = queueSession.createTemporaryQueue();
				receiver = queueSession.createReceiver( tempQueue );
				message.setJMSReplyTo( tempQueue );
				sender = queueSession.createSender( requestQueue );
				sender.send( message );
				BytesMessage resultMessage = (BytesMessage)receiver.receive();
				// generate a response for this message.
				String description = resultMessage.getStringProperty( "GLUEOptimized" );	
				// A reply without a "GLUEOptimized" property falls back to
				// SOAPOptimizations.DEFAULT, and isSoap12 on the chosen options picks the envelope
				// namespace, SOAP 1.2 or SOAP 1.1.
				optimizations =
					(description != null)
					?  new SOAPOptimizations( description )
					: SOAPOptimizations.DEFAULT;
				SOAPMessage response =
					new SOAPMessage(
						optimizations.isSoap12()
						? "http://www.w3.org/2003/05/soap-envelope"
						: "http://schemas.xmlsoap.org/soap/envelope/" );

				// The raw reply bytes are parsed with the same WSDL used to serialize the request.
				byte[] bytes = JMSUtil.getMessageBytes( resultMessage );
				response.setBytes( bytes, optimizations, getWSDL() );
	    		return response;
			} catch( Exception e ) {
				String msg = "exception while sending invocation request .";
				if( Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, msg, e );
				throw new RemoteException( msg + e.toString() );
			} finally {
				// cleanup: the sender, receiver and temporary queue are this request's own, the
				// session goes back to the pool.
				try {
					if( sender != null )
						sender.close();
					if( receiver != null )
						receiver.close();
					if( tempQueue != null )
						tempQueue.delete();
				} catch( JMSException ignore ) {
				}
				// Runs on success and on failure, so the blocking path always returns its session
				// to the pool.
				JMS.returnQueueSession( queueSession );
			}
		} else {
			TemporaryQueue tempQueue = null;
			try {
				// send BytesMessage to dest and return null within the context.
				tempQueue = queueSession.createTemporaryQueue();
				message.setJMSReplyTo( tempQueue );

				// The temporary queue's generated name replaces any configured response queue for
				// this request.
				responseQueueName = tempQueue.getQueueName();
				// the JMSToSOAP handler will extract the responseQueueName from
				// the jms message and send the response there.
				message.setStringProperty( "jmsResponseQueue", responseQueueName );
				QueueSender sender = queueSession.createSender( requestQueue );
				sender.send( message );

				// let's prepare an AsyncTransport object for the eventual retrieval
				// of the result message
				AsyncTransport transportObj = new AsyncTransport();
				transportObj.setQueueName( responseQueueName );
				transportObj.setQueueSession( queueSession );
				// the receiver on the tempQueue is used to get the response.
				QueueReceiver receiver = queueSession.createReceiver( tempQueue );
				transportObj.setQueueReceiver( receiver );
				transportObj.setConnFactoryName( appWideConnFactoryName );
				async.setTransportHandler( transportObj );
			} catch( JMSException e ) {
				String msg = "exception while sending invocation request .";
				if( tempQueue != null ) {
					try {
						tempQueue.delete();
					} catch( JMSException ignore ) {
					}
				}
				JMS.returnQueueSession( queueSession );
				if( Log.isLogging( EXCEPTION_EVENT ) )
					Log.log( EXCEPTION_EVENT, msg, e );
				throw new RemoteException( msg + e.toString() );
			}

			// The caller gets its result later through the Async object, not from this return
			// value.
			return null;
		}
	}

	//__________________________________________________________________________
	private void validateAdminObjects( String requestQueueName, String connFactoryName ) {
		// Passes when both names are null or both are set; for example a queue name with no
		// factory name throws IllegalArgumentException, which handle does not wrap in
		// RemoteException.
		if( ( connFactoryName == null && requestQueueName == null ) ||
			( connFactoryName != null && requestQueueName != null ) )
		{}
		else
			throw new IllegalArgumentException( "invalid configuration information. either all or no values for queues and queue connection factory must be specified" );
	}
	//__________________________________________________________________________
	private synchronized void createJMSObjects( String destFactory, String requestQueueName, String responseQueueName, Context proxyContext )
      throws JMSException, NamingException
	{
		if( isInitialized == true )
			return;

		// Decides whether JMS.getQConnection may hand out a reused connection; see
		// shouldCacheConn.
		boolean shouldCacheCnx = shouldCacheConn( proxyContext );

		IJMSAdapter jmsAdapter = JMS.getAdapter();
		// ensure that the JMS adapter is started.
		jmsAdapter.startup( proxyContext );

		// With no "jmsResponseQueue" configured, the request queue name is used, so both fields
		// point at the same queue.
		if( responseQueueName == null )
			responseQueueName = requestQueueName;

		appWideConnFactoryName = destFactory;
		if( appWideConnFactory == null )
			appWideConnFactory = jmsAdapter.getQueueConnectionFactory( destFactory, false );

		// Each null check lets a partial earlier attempt keep whatever objects it already created.
		if( queueConnection == null )
    		queueConnection = JMS.getQConnection( appWideConnFactory, shouldCacheCnx );

		if( requestQueue == null )
  			requestQueue = jmsAdapter.getQueue( requestQueueName, false );
  
		if( responseQueue == null )
	  		responseQueue = jmsAdapter.getQueue( responseQueueName, false );

		// A JMS connection delivers no messages until started; without this, the receiver would
		// wait forever.
		queueConnection.start();

		isInitialized = true;
	}

	//__________________________________________________________________________
	/* this method looks up the "jmsReuseJMSQueueConnections" property. if not found
	   then caching is the default mode */
	private boolean shouldCacheConn( Context proxyContext )
	{
		Object shouldCacheProp = Context.getProperty( proxyContext, "jmsReuseJMSQueueConnections" );
		// Caching is turned off only by a value equal to the String "no"; "No", "false" or a
		// Boolean false all leave caching on.
		if( (shouldCacheProp == null) || !shouldCacheProp.equals( "no" ) )
			return true;
		else
			return false;
	}
}
