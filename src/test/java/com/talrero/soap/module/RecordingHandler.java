/*
 * records in RecordingModule.seen the operation of each request and each response it sees, under
 * the tag from its handler config, and stops any divide request with a Client fault before
 * recording it.
 */
package com.talrero.soap.module;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;
import javax.xml.rpc.soap.SOAPFaultException;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;

/**
 * a JAX-RPC handler of the tests: records its "tag" and the operation it sees in the message,
 * and refuses divide with a fault.
 */
public class RecordingHandler extends GenericHandler
{
  private String tag;

  public void init( HandlerInfo info )
  {
    // a config without tag leaves this null, and its entries then start with "null:".
    tag = (String) info.getHandlerConfig().get( "tag" );
  }

  public QName[] getHeaders()
  {
    return new QName[ 0 ];
  }

  public boolean handleRequest( MessageContext context )
  {
    try
    {
      SOAPElement call = (SOAPElement) ((SOAPMessageContext) context).getMessage().getSOAPBody().getChildElements().next();
      if( call.getElementName().getLocalName().equals( "divide" ) )
        throw new SOAPFaultException( new QName( "Client" ), "refused", null, null );
      // List.add returns true, so the chain goes on; for add the entry is tag:request:add.
      return RecordingModule.seen.add( tag + ":request:" + call.getElementName().getLocalName() );
    }
    catch( SOAPException exception )
    {
      throw new RuntimeException( exception );
    }
  }

  public boolean handleResponse( MessageContext context )
  {
    return RecordingModule.seen.add( tag + ":response" );
  }
}
