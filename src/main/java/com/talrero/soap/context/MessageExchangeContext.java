package com.talrero.soap.context;

import electric.jaxm.SOAPMessageHelper;
import electric.service.IService;
import electric.util.Context;
import electric.util.UUID;
import electric.util.reflect.IOperation;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.soap.SOAPMessage;

/**
 * In addition to the <code> SOAPMessageContext </code> (which itself acts as the MessageContext),
 * this context contains additional properties associated with one entire message exchange.
 */
public class MessageExchangeContext extends Context implements SOAPMessageContext
{

  //  when true, getMessage/setMessage use the response instead of the request
  private boolean outbound;

  /**
   * Create a MessageExchangeContext 
   */
  public MessageExchangeContext()
  {
    // initialize default values
    setMessageExchangePattern( "request-response" );
    // Every instance gets a fresh UUID key, which links one exchange's request and response.
    setProperty( "id", new UUID().getKey() );
  }

  /**
   * Create a MessageExchangeContext 
   */
  public MessageExchangeContext( IService targetService, IOperation targetOperation )
  {
    // The defaults (MEP and id) are set before the target service and operation are stored.
    this();
    setProperty( "targetService", targetService );
    setProperty( "targetOperation", targetOperation );
  }

  /**
   * This Message Exchange ID can be used to relate the SAAJ request and response messages for a specific
   * message exchange.
   * 
   * @return
   */
  public String getID()
  {
    return getStringProperty( "id" );
  }

  public IService getTargetService()
  {
    return ( IService )getProperty( "targetService" );
  }

  public IOperation getTargetOperation()
  {
    return ( IOperation )getProperty( "targetOperation" );
  }

  /**
   * Return request SOAPMessage.
   * If a client, this would be an outgoing SOAP Request message.
   */
  public SOAPMessage getRequest()
  {
    return ( SOAPMessage )getProperty( "request" );
  }

  public void setRequest( SOAPMessage request )
  {
    setProperty( "request", request );
  }

  /**
   * Return response SOAPMessage.
   * If a client, this would be an incoming SOAP Response message.
   */
  public SOAPMessage getResponse()
  {
    return ( SOAPMessage )getProperty( "response" );
  }

  public void setResponse( SOAPMessage response )
  {
    setProperty( "response", response );
  }

  /**
   * The <code>roles</code> property returns a list of SOAPActor/Role URIs (represented by an array of 
   * java.lang.String objects)which define the "roles" this particular node is currently playing with respect 
   * to the SOAP message exchange which is being processed.
   * 
   * @return the current roles this node is playing, as an array of String objects
   */
  public String[] getRoles()
  {
    // This is null until setRoles() is called, because the constructors do not set roles.
    return ( String[] )getProperty( "roles" );
  }

  public void setRoles( String[] roles )
  {
    setProperty( "roles", roles );
  }

  /**
   * The message exchange pattern (MEP) represents the sequence of Messages exchanged.
   * 
   * One-way - simple: Defined by WSDL one-way rules.
   * Request-Response (RR) - not simple: Defined by WSDL request-response rules.
   * Notification - not simple: Defined by WSDL solicit-response rules.
   */
  public String getMessageExchangePattern()
  {
    return ( String )getProperty( "mep" );
  }

  public void setMessageExchangePattern( String messageExchangePattern )
  {
    setProperty( "mep", messageExchangePattern );
  }

  public SOAPMessage getMessage()
  {
    // Once setOutbound() is called, getMessage/setMessage use the response for the rest of this
    // context's life. Nothing sets outbound back to false.
    if (outbound)
    {
      return getResponse();
    } else
    {
      return getRequest();
    }
  }

  public void setMessage( SOAPMessage message )
  {
    // A null message is ignored.
    if (message == null)
    {
      return;
    }
    // Only messages accepted by SOAPMessageHelper are stored. Any other SAAJ implementation fails
    // with JAXRPCException before the request or response is touched.
    if (!SOAPMessageHelper.valid( message ))
    {
      throw new JAXRPCException( "Does not support other (non-electric) SAAJ implementations" );
    }
    if (outbound)
    {
      setResponse( message );
    } else
    {
      setRequest( message );
    }
  }

  public boolean containsProperty( String name )
  {
    // A property explicitly set to null counts as absent.
    return ( getProperty( name ) != null );
  }

  public void setOutbound()
  {
    outbound = true;
  }

}
