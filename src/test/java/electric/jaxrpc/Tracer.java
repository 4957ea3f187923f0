package electric.jaxrpc;

import java.util.Arrays;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.handler.GenericHandler;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.MessageContext;
import javax.xml.rpc.handler.soap.SOAPMessageContext;

import org.w3c.dom.Element;

/**
 * a handler of the tests: it appends "+name" to the first argument of a request and "-name"
 * to the result of a response, each followed by the soap roles in force if any, and understands
 * the headers its handler info names.
 */
public class Tracer extends GenericHandler
{
  private String name;
  private QName[] headers = new QName[ 0 ];

  public Tracer()
  {
  }

  public Tracer( String name, QName[] headers )
  {
    this.name = name;
    this.headers = headers;
  }

  public void init( HandlerInfo info )
  {
    name = (String) info.getHandlerConfig().get( "name" );
    headers = info.getHeaders();
  }

  public QName[] getHeaders()
  {
    return headers;
  }

  public boolean handleRequest( MessageContext context )
  {
    return append( context, "arg0", "+" );
  }

  public boolean handleResponse( MessageContext context )
  {
    return append( context, "Result", "-" );
  }

  private boolean append( MessageContext context, String tag, String sign )
  {
    try
    {
      Element element = (Element) ((SOAPMessageContext) context).getMessage().getSOAPBody().getElementsByTagName( tag ).item( 0 );
      String[] roles = ((SOAPMessageContext) context).getRoles();
      element.setTextContent( element.getTextContent() + sign + name + (roles == null ? "" : Arrays.toString( roles )) );
      return true;
    }
    catch( Exception exception )
    {
      throw new JAXRPCException( exception );
    }
  }
}
