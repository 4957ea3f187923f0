/*
 * Answers a JMS request for a service's WSDL. It reads the "wsdlRequest" property of the request
 * message and cuts the part before '.' with Strings.head. That is resolved to the owning server's
 * local path and looked up in the Registry, and the serialized WSDL document is written into a
 * bytes message sent to the request's response queue. When the registry entry is not an IService,
 * or any step throws, the reply carries a "wsdlNotFound" string property instead. A pooled
 * QueueSession is borrowed from JMS and returned on every path.
 */
package electric.server.jms.wsdl;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.server.jms.IJMSConstants;
import electric.server.jms.JMS;
import electric.server.jms.JMSRequest;
import electric.service.IService;
import electric.util.XURL;
import electric.util.array.ByteArray;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;

import java.net.MalformedURLException;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

public class JMSToWSDL implements IJMSConstants, IGLUELoggingConstants
{
  
  /**
   * handles a JMS request for a service's WSDL, sending the WSDL
   * (or a wsdlNotFound property) to the request's response queue.
   */

  public void handle(JMSRequest request)
  {
    // without a response queue there is nowhere to send the WSDL
    Queue responseQueue = request.getResponseQueue();

    if (responseQueue == null)
      return;

    QueueSession responseSession = null;
    BytesMessage requestMessage = null;
    BytesMessage responseMessage = null;

    try
    {
      responseSession = JMS.getQueueSession();
      responseMessage = responseSession.createBytesMessage();
      requestMessage = request.getMainMessage();

      String wsdlPath = requestMessage.getStringProperty("wsdlRequest");
      
      if (Log.isLogging(JMS_EVENT))
        Log.log(JMS_EVENT, "wsdl request for " + wsdlPath);

      String urn = Strings.head(wsdlPath, '.');
      Object object = getService(urn);

      // A null or non-service registry entry fails instanceof and gets the not-found reply rather
      // than an exception.
      if (object instanceof IService)
      {
        IService service = (IService)object;
        WSDL wsdl = service.getWSDL();

        ByteArray byteArray = DomUtils.getByteArray(wsdl.getDocument());
        // Only the used slice of the buffer, from offset for length bytes, is written to the
        // message.
        responseMessage.writeBytes(byteArray.bytes, byteArray.offset, byteArray.length);
      }
      else
        responseMessage.setStringProperty("wsdlNotFound", "service does not exist");

      QueueSender responseSender = responseSession.createSender(responseQueue);
      try
      {
        responseSender.send(responseMessage);
      }
      finally
      {
        // The sender is closed even when send throws, so the pooled session is not left with an
        // open producer.
        responseSender.close();
      }
    }
    catch (Throwable throwable)
    {
      // Any failure, including one thrown by the not-found path, is turned into a "wsdlNotFound"
      // reply carrying the exception text.
      if (Log.isLogging(EXCEPTION_EVENT))
        Log.log(EXCEPTION_EVENT, throwable);

      try
      {
        // If obtaining the session itself failed, responseSession is still null and this attempt
        // ends in the inner catch, which only logs.
        BytesMessage message = responseSession.createBytesMessage();
        message.setStringProperty("wsdlNotFound", "exception while retrieving WSDL - " + throwable.toString());
	      QueueSender sender = responseSession.createSender(responseQueue);
        try
        {
          sender.send(message);
        }
        finally
        {
          sender.close();
        }
      }
      catch (Exception exception)
      {
        if (Log.isLogging(EXCEPTION_EVENT))
          Log.log(EXCEPTION_EVENT, exception);
      }
    }
    finally
    {
      // Runs on success and failure alike, including when responseSession is still null.
      JMS.returnQueueSession(responseSession);
    }
  } // end handle()


  /**
   * Finds the server responsible for the path, converts the path to that server's local form and
   * fetches the registered object; a malformed path throws MalformedURLException into handle's
   * catch.
   */
  private Object getService(String serviceURN) throws RegistryException, MalformedURLException
  {
    IServer server = Servers.getServerForPath(new XURL(serviceURN));
    	
    serviceURN = server.getLocalPath(serviceURN);
    return Registry.get(serviceURN);
  }
}
