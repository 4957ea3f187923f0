/*
 * Manages queues and connection factories on a TIBCO EMS server through its admin API, using the
 * server URL, user, password and optional SSL map read from the context. When asked, getQueue and
 * getQueueConnectionFactory first create the object on the server, then look it up through JMSUtil
 * with a JNDI table. That table names TIBCO's naming factory and is merged with the user's
 * "jndiProperties". isStarted follows the admin handle, so startup restarts a running adapter and
 * shutdown clears the handle.
 */
package electric.server.jms.tibco;

import com.tibco.tibjms.admin.ConnectionFactoryInfo;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TibjmsAdminNameExistsException;

import electric.glue.IGLUELoggingConstants;
import electric.server.jms.IJMSAdapter;
import electric.util.Context;
import electric.util.jms.JMSUtil;
import electric.util.log.Log;

import java.util.Hashtable;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;

public class TibcoAdapter implements IJMSAdapter, IGLUELoggingConstants
{
  /**
   * Context property keys read by startup; SSLPARAMS must map to a Map.
   */
  public static final String SERVERURL = "tibcoServerURL";
  public static final String USERNAME = "tibcoServerUsername";
  public static final String PASSWORD = "tibcoServerPassword";
  public static final String SSLPARAMS = "tibcoConnectionSSLParams";

  /**
   * Fallbacks used when the context lacks a key; startup overwrites these fields, so values from
   * one startup become the fallbacks for the next.
   */
  private String serverURL = "tcp://localhost:7222";
  private String username = "admin";
  private String password = null;
  private Map sslParams = null;

  private Context context;
  private Hashtable jndiProps;

  private TibjmsAdmin admin;


  public void startup(Context context) throws JMSException, NamingException
  {
    // Calling startup on a running adapter closes the old admin connection first, so only one
    // connection is held.
    if (admin != null)
      shutdown();

    this.context = context;

    serverURL = (String)Context.getProperty(context, SERVERURL, serverURL);
    username = (String)Context.getProperty(context, USERNAME, username);
    password = (String)Context.getProperty(context, PASSWORD, password);
    // The SSL map has no fallback; null selects the constructor without SSL.
    sslParams = (Map)Context.getProperty(context, SSLPARAMS);

    try
    {
      if (sslParams != null)
        admin = new TibjmsAdmin(serverURL, username, password, sslParams);
      else
        admin = new TibjmsAdmin(serverURL, username, password);
    }
    catch (TibjmsAdminException exception)
    {
      if (Log.isLogging(EXCEPTION_EVENT))
        Log.log(EXCEPTION_EVENT, exception);

      // The admin exception is wrapped so callers only see the JMS and naming exceptions the
      // interface declares.
      throw new JMSException("unable to create TIBCO admin object due to exception - " + exception.toString());
    }

    // Auto-save asks the server to persist the queues and factories created later through this
    // admin.
    admin.setAutoSave(true);

    Hashtable userJndiProps = (Hashtable)context.getProperty("jndiProperties");
    // The built-in table is rebuilt on each startup and its provider URL is fixed at localhost
    // port 7222, independent of serverURL.
    jndiProps = getJNDIProperties();

    if (userJndiProps != null)
      JMSUtil.mergeProps(userJndiProps, jndiProps);
  }

  public void shutdown() throws JMSException, NamingException
  {
    if (admin != null)
    {
      try
      {
        admin.close();
      }
      catch (TibjmsAdminException exception)
      {
        if (Log.isLogging(EXCEPTION_EVENT))
          Log.log(EXCEPTION_EVENT, exception);
      }
    }

    // Cleared even when close fails, so isStarted reports false afterwards.
    admin = null;
  }

  public boolean isStarted()
    { return admin != null; }

  public Context getStartupContext()
    { return context; }

	public Queue getQueue(String queueName, boolean create) throws JMSException, NamingException
	{
		// With create set, the queue is created and bound in JNDI under its own name; if it
		// already exists, createQueue throws the name-exists exception and bindQueue is skipped,
		// leaving any existing binding as it was.
		if (create)
		{
			QueueInfo queueInfo = new QueueInfo(queueName);

			try
			{
				admin.createQueue(queueInfo);
				admin.bindQueue(queueName, queueName);
			}
			catch (TibjmsAdminNameExistsException e)
			{
			}
			catch (com.tibco.tibjms.admin.TibjmsAdminException exception)
			{
				if (Log.isLogging(EXCEPTION_EVENT))
					Log.log(EXCEPTION_EVENT, exception);

				throw new JMSException("unable to create Queue using TIBCO admin due to exception - " + exception.toString());
			}
		}

		// The lookup runs whether or not creation was requested, so a missing, uncreated queue
		// fails here.
		return JMSUtil.lookupQ(queueName, jndiProps);
	}

	public QueueConnectionFactory getQueueConnectionFactory(String queueConnFactoryName, boolean create) throws JMSException, NamingException
	{
		if (create)
		{
			// The factory points at the same server URL and SSL settings as the admin connection.
			ConnectionFactoryInfo connFactoryInfo = new ConnectionFactoryInfo(serverURL, "", 1, sslParams);

			try
			{
				// A factory that already exists is kept unchanged, so repeated calls succeed.
				admin.createConnectionFactory(queueConnFactoryName, connFactoryInfo);
			}
			catch (TibjmsAdminNameExistsException e)
			{
			}
			catch (TibjmsAdminException exception)
			{
				if (Log.isLogging(EXCEPTION_EVENT))
					Log.log(EXCEPTION_EVENT, exception);

				throw new JMSException("unable to create QueueConnectionFactory using TIBCO admin due to exception - " + exception.toString());
			}
		}

		return JMSUtil.lookupQConnFactory(queueConnFactoryName, jndiProps);
  }

  public String getClassName()
    { return "com.tibco.tibjms.naming.TibjmsInitialContextFactory"; }

  public String getProviderName()
    { return "TIBCO Enterprise"; }


  /**
   * Returns a new table each time, so merging user properties never alters a shared instance.
   */
  private Hashtable getJNDIProperties()
	{
		Hashtable jndiProps = new Hashtable();
    jndiProps.put("java.naming.factory.initial", "com.tibco.tibjms.naming.TibjmsInitialContextFactory");
    jndiProps.put("java.naming.provider.url", "tibjmsnaming://localhost:7222"); 

		return jndiProps;
	} 
}
