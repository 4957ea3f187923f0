package electric.server.jms;

import javax.jms.BytesMessage;
import javax.jms.Queue;

/**
 * a request received on the request queue of a JMS context.
 */
public class JMSRequest
{
    private final BytesMessage mainMessage;
    private final Queue responseQueue;
    private final int totalParts;
    private final JMSContext jmsContext;

    public JMSRequest(BytesMessage mainMessage, Queue responseQueue, int totalParts, JMSContext jmsContext)
    {
        this.mainMessage = mainMessage;
        this.responseQueue = responseQueue;
        this.totalParts = totalParts;
        this.jmsContext = jmsContext;
    }

    public BytesMessage getMainMessage()
    {
        return mainMessage;
    }

    /**
     * @return the queue to reply to, or null
     */
    public Queue getResponseQueue()
    {
        return responseQueue;
    }

    /**
     * @return the number of parts that follow the main message, 0 for a request of one message
     */
    public int getTotalParts()
    {
        return totalParts;
    }

    public JMSContext getJMSContext()
    {
        return jmsContext;
    }
}
