/*
 * Adapts JMS to a provider reached through JNDI: startup records the context and its
 * jndiProperties table, and queues and connection factories are then looked up by name with that
 * table. The adapter counts as started while a context is held, and shutdown only drops that
 * context.
 */
package electric.server.jms;

import electric.util.Context;
import electric.util.jms.JMSUtil;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;

/**
 * adapter for any provider whose queues and factories are bound in JNDI; it creates none.
 * the naming environment is the context property jndiProperties, else jndi.properties.
 */
public class BasicJNDIAdapter implements IJMSAdapter
{
    private Context context;
    private Hashtable jndiProps;

    public void startup(Context context) throws JMSException, NamingException
    {
        this.context = context;
        // Null when the context lacks the property; lookups then get a null environment.
        jndiProps = (Hashtable) Context.getProperty(context, "jndiProperties");
    }

    public void shutdown() throws JMSException, NamingException
    {
        // jndiProps is kept, so lookups after shutdown still use the old environment.
        context = null;
    }

    public boolean isStarted()
    {
        return context != null;
    }

    public Context getStartupContext()
    {
        return context;
    }

    public Queue getQueue(String queueName, boolean create) throws JMSException, NamingException
    {
        // The create flag is ignored: a name not bound in JNDI is never created here.
        return JMSUtil.lookupQ(queueName, jndiProps);
    }

    public QueueConnectionFactory getQueueConnectionFactory(String factoryName, boolean create)
            throws JMSException, NamingException
    {
        return JMSUtil.lookupQConnFactory(factoryName, jndiProps);
    }

    public String getClassName()
    {
        return "javax.jms.QueueConnectionFactory";
    }

    public String getProviderName()
    {
        return "JNDI";
    }
}
