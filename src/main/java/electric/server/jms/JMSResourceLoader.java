/*
 * fetches a resource's bytes from a JMS server by request and reply. it starts the JMS adapter if
 * needed, finds the factory and queue names from the context and the url's endpoint, then sends a
 * bytes message carrying the url with a temporary queue as its reply-to, and blocks until the
 * reply arrives. the receiver and temporary queue are released before the reply is read, and the
 * session is handed back in the outer finally. a wsdlNotFound property on the reply becomes a
 * FileNotFoundException, and JMS or naming failures become IOExceptions.
 */
package electric.server.jms;

import electric.util.Context;
import electric.util.XURL;
import electric.util.jms.JMSUtil;
import electric.util.resourceloader.IResourceLoader;
import electric.util.string.Strings;

import java.io.FileNotFoundException;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;
import javax.naming.NamingException;

/**
 * loads a WSDL from a JMS server: asks the request queue of the url's namespace with
 * the property wsdlRequest and reads the reply. the context may name the queue and
 * factory (jmsQueue, jmsQueueConnectionFactory) as for SOAPToJMS.
 */
public class JMSResourceLoader implements IResourceLoader
{
    public byte[] loadResource(String url, Context context) throws IOException
    {
        IJMSAdapter adapter = JMS.getAdapter();
        try {
            if (!adapter.isStarted()) {
                // a null context still starts the adapter, with an empty Context.
                adapter.startup((context != null) ? context : new Context());
            }
        } catch (Exception exception) {
            // any startup failure is reported as an IOException, so callers only see the declared
            // type.
            throw new IOException("cannot start the " + adapter.getProviderName() + " JMS adapter: " + exception);
        }

        // element 0 is used as the connection factory name and element 1 as the queue name below.
        String[] adminObjects = JMS.findAdminObjects(
                (String) Context.getProperty(context, "jmsQueue"),
                (String) Context.getProperty(context, "jmsQueueConnectionFactory"),
                Strings.getEndpoint(new XURL(url).getFile()));
        QueueSession session = null;

        try {
            QueueConnection connection = JMS.getQConnection(
                    adapter.getQueueConnectionFactory(adminObjects[0], false), true);
            // the connection must be started, or the JMS provider delivers nothing to the
            // receiver.
            connection.start();
            session = JMS.getQueueSession();
            TemporaryQueue replyQueue = session.createTemporaryQueue();
            BytesMessage reply;
            try {
                // the receiver listens on the temporary queue that the request names as its
                // reply-to.
                QueueReceiver receiver = session.createReceiver(replyQueue);
                try {
                    BytesMessage request = session.createBytesMessage();
                    request.setStringProperty("wsdlRequest", url);
                    request.setJMSReplyTo(replyQueue);
                    session.createSender(adapter.getQueue(adminObjects[1], false)).send(request);
                    // receive() has no timeout, so this waits until a reply comes.
                    reply = (BytesMessage) receiver.receive();
                } finally {
                    receiver.close();
                }
            } finally {
                // deleting in finally drops the temporary queue even when the send fails; the
                // reply already read stays usable.
                replyQueue.delete();
            }

            if (reply.propertyExists("wsdlNotFound")) {
                throw new FileNotFoundException(url + ": " + reply.getStringProperty("wsdlNotFound"));
            }

            return JMSUtil.getMessageBytes(reply);
        } catch (JMSException exception) {
            throw new IOException("cannot load " + url + " over JMS: " + exception);
        } catch (NamingException exception) {
            throw new IOException("cannot load " + url + " over JMS: " + exception);
        } finally {
            // session is still null if getting the connection or starting it failed, so there is
            // nothing to return.
            if (session != null) {
                JMS.returnQueueSession(session);
            }
        }
    }
}
