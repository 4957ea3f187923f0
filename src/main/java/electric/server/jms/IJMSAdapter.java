package electric.server.jms;

import electric.util.Context;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;

/**
 * connects the JMS feature to one JMS provider: finds or creates its queues and
 * queue connection factories.
 */
public interface IJMSAdapter
{
    void startup(Context context) throws JMSException, NamingException;

    void shutdown() throws JMSException, NamingException;

    boolean isStarted();

    Context getStartupContext();

    Queue getQueue(String queueName, boolean create) throws JMSException, NamingException;

    QueueConnectionFactory getQueueConnectionFactory(String factoryName, boolean create)
            throws JMSException, NamingException;

    /**
     * @return a class of the provider, which must load for the adapter to be used
     */
    String getClassName();

    String getProviderName();
}
