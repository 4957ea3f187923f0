/*
 * Adapts a JMS provider reached through JNDI. startup builds an InitialContext from the context's
 * "jndiProperties" table, or from the default environment when there is none. It writes the
 * resolved environment back into the context and copies the queue-related entries it finds. Queues
 * and queue connection factories are then looked up by name in that same InitialContext, so
 * startup must come before any lookup and shutdown closes it.
 */
package electric.server.jms.activemq;

import electric.server.jms.IJMSAdapter;
import electric.server.jms.IJMSConstants;
import electric.util.Context;

import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ActiveMQAdapter implements IJMSConstants, IJMSAdapter
{
	private Context context = null;
	private boolean initialized = false;
	private Hashtable jndiProps = null;
  private InitialContext initCtx = null;


  public void startup(Context ctx) throws JMSException, NamingException
  {
    // A repeated startup while started is ignored, so the first context and JNDI settings stay in
    // effect.
    if (isStarted())
      return;

    context = ctx;
    Hashtable userJNDIProps = (Hashtable)Context.getProperty(ctx, "jndiProperties");

    if (userJNDIProps != null)
      initCtx = new InitialContext(userJNDIProps);
    else
      initCtx = new InitialContext();

    // The environment read back may hold entries JNDI gathered from its own property sources, not
    // only the user's table, and that is what gets stored back under "jndiProperties".
    jndiProps = initCtx.getEnvironment();
    ctx.setProperty("jndiProperties", jndiProps);

    if (jndiProps.containsKey("jmsQueue"))
    {
      ctx.setProperty("jmsQueue", jndiProps.get("jmsQueue"));
      // The queue and factory names are also set as JVM-wide system properties; the casts require
      // String values and throw ClassCastException otherwise.
      System.setProperty("jmsQueue", (String)jndiProps.get("jmsQueue"));
    }
    if (jndiProps.containsKey("jmsQueueConnectionFactory"))
    {
      ctx.setProperty("jmsQueueConnectionFactory", jndiProps.get("jmsQueueConnectionFactory"));
      System.setProperty("jmsQueueConnectionFactory", (String)jndiProps.get("jmsQueueConnectionFactory"));
    }
    if (jndiProps.containsKey("jmsResponseQueue"))
      ctx.setProperty("jmsResponseQueue", jndiProps.get("jmsResponseQueue"));
    if (jndiProps.containsKey("jmsReuseJMSQueueConnections"))
      ctx.setProperty("jmsReuseJMSQueueConnections", jndiProps.get("jmsReuseJMSQueueConnections"));

    initialized = true;
  }

  public void shutdown() throws JMSException, NamingException
  {
    // initCtx is only set by startup, so shutdown needs a prior startup; clearing the flag lets a
    // later startup build a fresh context.
    initCtx.close();
    initialized = false;
  }

  public boolean isStarted()
  {
    return initialized;
  }

  public Context getStartupContext()
  {
    return context;
  }

	public Queue getQueue(String queueName, boolean create) throws JMSException, NamingException
	{
    // The create flag is not used: the queue must already be bound in JNDI or lookup throws
    // NamingException.
    return (Queue)initCtx.lookup(queueName);
	}

  public javax.jms.QueueConnectionFactory getQueueConnectionFactory(String queueConnFactoryName, boolean create) throws JMSException, NamingException
	{
    // As with getQueue, this is a pure lookup and create has no effect.
    return (QueueConnectionFactory)initCtx.lookup(queueConnFactoryName);
  }

  public String getClassName()
    {return "org.activemq.ActiveMQConnectionFactory"; }

  public String getProviderName()
    { return "ActiveMQ"; }
}
