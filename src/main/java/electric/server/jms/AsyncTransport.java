/*
 * Carries the response of an asynchronous SOAP call over JMS, set up through its setters before
 * use. receive waits on the receiver for a bytes message, rebuilds a SOAP message from its bytes
 * with the envelope namespace the optimizations property selects, then closes the receiver,
 * deletes its queue if temporary and returns the session to the pool. send writes a SOAP message's
 * bytes into a bytes message correlated by the message id, sends it to the set queue or one named
 * by queueName, then returns the session. Both methods lock the instance.
 */
package electric.server.jms;

import electric.soap.SOAPMessage;
import electric.soap.SOAPOptimizations;
import electric.util.array.ByteArray;
import electric.util.async.IAsyncTransport;
import electric.util.jms.JMSUtil;

import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

/**
 * carries the response of an asynchronous SOAP call over JMS: the client receives it on its
 * temporary queue, the server sends it to the queue the request named. either side hands its
 * pooled session back once the response has passed.
 */
public class AsyncTransport implements IAsyncTransport
{
    private String connFactoryName;
    private String messageId;
    private String queueName;
    private Queue queue;
    /**
     * A pooled session; receive and send each hand it back through JMS.returnQueueSession when
     * they finish.
     */
    private QueueSession queueSession;
    private QueueReceiver queueReceiver;

    public void setConnFactoryName(String connFactoryName)
    {
        this.connFactoryName = connFactoryName;
    }

    public void setMessageId(String messageId)
    {
        this.messageId = messageId;
    }

    public void setQueueName(String queueName)
    {
        this.queueName = queueName;
    }

    public void setQueue(Queue queue)
    {
        this.queue = queue;
    }

    public void setQueueSession(QueueSession queueSession)
    {
        this.queueSession = queueSession;
    }

    public void setQueueReceiver(QueueReceiver queueReceiver)
    {
        this.queueReceiver = queueReceiver;
    }

    public String toString()
    {
        return "AsyncTransport( " + connFactoryName + ", " + queueName + " )";
    }

    public synchronized Object receive(long timeout) throws IOException
    {
        try {
            // Waits up to timeout milliseconds, with 0 waiting indefinitely per JMS; on null
            // nothing is released, so receive can be called again on the same receiver.
            Message reply = queueReceiver.receive(timeout);
            if (reply == null) {
                return null;
            }

            try {
                // A reply that is not a BytesMessage throws ClassCastException, which the outer
                // catch turns into an IOException; the finally still releases the receiver and
                // session.
                BytesMessage message = (BytesMessage) reply;
                SOAPOptimizations optimizations =
                        SOAPOptimizations.getSOAPOptimizations(message.getStringProperty("GLUEOptimized"));
                // The GLUEOptimized property picks the SOAP version: SOAP 1.2 gets the 2003/05
                // envelope namespace, anything else the SOAP 1.1 one.
                SOAPMessage response = new SOAPMessage(optimizations.isSoap12()
                        ? "http://www.w3.org/2003/05/soap-envelope"
                        : "http://schemas.xmlsoap.org/soap/envelope/");
                response.setBytes(JMSUtil.getMessageBytes(message), optimizations, null);
                return response;
            } finally {
                // Runs whether parsing worked or not, so once a message arrives the receiver is
                // used up; the nested finally returns the session even if closing or deleting
                // fails.
                try {
                    Queue replyQueue = queueReceiver.getQueue();
                    queueReceiver.close();
                    if (replyQueue instanceof TemporaryQueue) {
                        ((TemporaryQueue) replyQueue).delete();
                    }
                } finally {
                    JMS.returnQueueSession(queueSession);
                }
            }
        } catch (IOException exception) {
            // IOExceptions pass through unchanged; any other failure becomes an IOException
            // carrying only its text.
            throw exception;
        } catch (Exception exception) {
            throw new IOException("cannot receive the response on " + queueName + ": " + exception);
        }
    }

    public synchronized void send(Object response) throws IOException
    {
        try {
            BytesMessage message = queueSession.createBytesMessage();
            ByteArray bytes = ((SOAPMessage) response).getByteArray();
            message.writeBytes(bytes.bytes, bytes.offset, bytes.length);
            // Carries messageId as the JMS correlation id, which a requester uses to pair this
            // reply with its request.
            message.setJMSCorrelationID(messageId);
            QueueSender sender = null;
            try {
                // A set queue wins; otherwise the session names one by queueName, which per JMS
                // gives a queue identity rather than creating a physical queue.
                sender = queueSession.createSender((queue != null) ? queue : queueSession.createQueue(queueName));
                sender.send(message);
            } finally {
                try {
                    if (sender != null) {
                        sender.close();
                    }
                } finally {
                    // The session goes back to the pool even when sending or closing fails.
                    JMS.returnQueueSession(queueSession);
                }
            }
        } catch (JMSException exception) {
            // Only JMSException is converted here; runtime failures propagate unchanged.
            throw new IOException("cannot send the response to " + queueName + ": " + exception);
        }
    }
}
