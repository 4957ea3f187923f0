package electric.server.jms;

import electric.glue.IGLUELoggingConstants;
import electric.server.IServer;
import electric.server.Servers;
import electric.server.jms.wsdl.JMSToWSDL;
import electric.soap.jms.handler.JMSToSOAP;
import electric.util.array.ArrayUtil;
import electric.util.log.Log;

import javax.jms.BytesMessage;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;

/**
 * receives the requests of JMS contexts and hands each to JMSToWSDL when it
 * asks for a WSDL, else to JMSToSOAP; both reply to the message's JMSReplyTo.
 */
class JMSDispatcher implements IJMSConstants, IGLUELoggingConstants
{
    private final JMSToSOAP soapHandler = new JMSToSOAP();
    private final JMSToWSDL wsdlHandler = new JMSToWSDL();
    private static JMSContext[] contexts = new JMSContext[0];

    /**
     * serve the request queue of the context and make its namespace known as a server.
     */
    void startDispatch(final JMSContext context) throws JMSException
    {
        JMS.createReceiver(context.getSession(), context.getRequestQueue()).setMessageListener(
                new MessageListener() {
                    public void onMessage(Message message) {
                        dispatch(context, message);
                    }
                });

        synchronized (JMSDispatcher.class) {
            // a new context for a namespace takes the place of the one before
            IServer[] servers = Servers.getServers();
            for (int i = 0; i < servers.length; i++) {
                if (servers[i].getPath().equals(context.getPath())) {
                    Servers.removeServer(servers[i]);
                }
            }
            Servers.addServer(context);
            contexts = (JMSContext[]) ArrayUtil.addElement(contexts, context);
        }
        context.getConnection().start();

        if (Log.isLogging(JMS_EVENT)) {
            Log.log(JMS_EVENT, "serving " + context.getNamespace() + " on " + context.getRequestQueueName());
        }
    }

    /**
     * forget the namespaces of all contexts served; JMS.shutdown closes their receivers.
     */
    void stopDispatch()
    {
        synchronized (JMSDispatcher.class) {
            for (int i = 0; i < contexts.length; i++) {
                Servers.removeServer(contexts[i]);
            }
            contexts = new JMSContext[0];
        }
    }

    private void dispatch(JMSContext context, Message message)
    {
        if (!(message instanceof BytesMessage)) {
            if (Log.isLogging(WARNING_EVENT)) {
                Log.log(WARNING_EVENT, "JMS request ignored: not a BytesMessage - " + message);
            }
            return;
        }

        try {
            Destination replyTo = message.getJMSReplyTo();
            Queue responseQueue = (replyTo instanceof Queue) ? (Queue) replyTo : null;
            JMSRequest request = new JMSRequest((BytesMessage) message, responseQueue, 0, context);

            if (message.propertyExists("wsdlRequest")) {
                wsdlHandler.handle(request);
            } else {
                soapHandler.handle(request);
            }
        } catch (JMSException exception) {
            if (Log.isLogging(EXCEPTION_EVENT)) {
                Log.log(EXCEPTION_EVENT, exception);
            }
        }
    }
}
