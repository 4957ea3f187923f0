package electric.server.jms;

import electric.glue.IGLUELoggingConstants;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.jms.JMSUtil;
import electric.util.license.Enabler;
import electric.util.license.License;
import electric.util.license.LicensingException;
import electric.util.log.Log;
import electric.util.product.Product;
import electric.util.resourceloader.ResourceLoaders;
import electric.util.string.Strings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueRequestor;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * This class includes the utility methods to connect to and interact with a JMS
 * implementation.
 */
public final class JMS implements IJMSConstants, IGLUELoggingConstants {

    /**
     * flag indicating whether JMS is enabled
     */
    private static boolean enabled = false;

    /**
     * allow enable flags is set to false when JMS feature is explicitly disabled.
     * allows is set to true by default
     */
    private static boolean allowEnable = true;

    /**
     * defualt JMS adapter included with standard Glue distribution
     */
    private static final String DEFAULTADAPTER = "electric.server.jms.BasicJNDIAdapter";

    /**
     * dispatcher to process incoming JMS messages
     */
    private static JMSDispatcher dispatcher = new JMSDispatcher();

    /**
     * default JMS adapter
     */
    private static String defaultAdapter = DEFAULTADAPTER;

    /**
     * adapter instance that takes care for JMS provider specific configuration
     */
    private static IJMSAdapter jmsAdapter = null;

    /**
     * table containing open JMS connections for each QueueConnectionFactory
     */
    private static Hashtable connections = new Hashtable();

    /**
     * array to store all registered JMS messsage consumers
     */
    private static MessageConsumer[] consumers = new MessageConsumer[0];

    /**
     * array to store all registered JMS messsage producers
     */
    private static MessageProducer[] producers = new MessageProducer[0];

    /**
     * array containing all registered JMS message requestors
     */
    private static QueueRequestor[] requestors = new QueueRequestor[0];

    /**
     * Replaced by every new connection that getQConnection creates, so only the pool for the most
     * recently created connection stays reachable. Null until the first startup, and
     * getQueueSession and returnQueueSession dereference it without a check.
     */
    private static QueueSessionPool queueSessionPool = null;

    /**
     * Overwritten on each startup; shutdown closes only the session from the last startup.
     */
    private static QueueSession qSession = null;

    /**
     * initilalize JMS feature
     */
    static {
        // mark initialization in product statics
        Product.startup();
    }

    /**
     * initialize JMS feature
     */
    public static void initialize() {

        // register the JMSResourceLoader for 'jms' resources
        ResourceLoaders.addResourceLoader(
                "jms",
                new JMSResourceLoader());

    }

    /**
     * enable JMS feature
     */
    public static void enable() {
        // Repeated calls are no-ops once enabled, so the Enabler is consulted at most once per
        // successful enable.
        if (enabled) {
            return;
        }
        // Checked after the enabled test, so the exception is raised only when JMS was disabled
        // and not currently enabled.
        if (!allowEnable) {
            throw new IllegalStateException("JMS cannot be enabled once it is disabled");
        }
        // The result of Enabler.enable decides the flag; a false return leaves JMS disabled but
        // still allows later attempts.
        enabled = Enabler.enable();
    }

    /**
     * is JMS enabled ?
     *
     * @return true, if JMS is enabled
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * disable JMS. cannot be re-enabled after disabling
     * invocation of enable() on a disabled JMS throws an IllegalStateException
     */
    public static void disable() {
        // Sets allowEnable as well, so a later enable() throws IllegalStateException instead of
        // turning the feature back on.
        enabled = false;
        allowEnable = false; // prevent future enabling
        Log.log(WARNING_EVENT, "JMS integration feature disabled");
    }

    /**
     * startup JMS on specified absolute path. this method should be invoked
     * to setup a JMS client on 'some' path
     *
     * @param  application jms namespace
     * @return JMSContext handle to access the JMS path
     * @exception MalformedURLException malformed namepsace
     * @exception JMSException, couldnt connect to JMS queue
     * @exception NamingException, JNDI exception
     */
    public static JMSContext startup(String application)
            throws JMSException, NamingException, MalformedURLException {

        // Uses "/" as the base path and derives queue names from the namespace file part.
        return startup(application, "/");
    }

    /**
     * startup JMS with specified startup context.
     *
     * @param  application jms namespace
     * @param  startupProperties for the JMS Adapter.
     * @return JMSContext handle to access the JMS path
     * @exception MalformedURLException malformed namepsace
     * @exception JMSException, couldnt connect to JMS queue
     * @exception NamingException, JNDI exception
     */
    public static JMSContext startup(String application, Context startupProperties)
            throws JMSException, NamingException, MalformedURLException {

        return startup(application, "/", startupProperties);
    }

    /**
     * startup JMS on specified absolute path. this method should be invoked
     * to setup a JMS client on 'some' path
     *
     * @param  application jms namespace
     * @param  path base path for JMS client
     * @return JMSContext handle to access the JMS path
     * @exception MalformedURLException malformed namepsace
     * @exception JMSException, couldnt connect to JMS queue
     * @exception NamingException, JNDI exception
     */
    public static JMSContext startup(String application, String path)
            throws JMSException, NamingException, MalformedURLException {
        // compute context properties by appending application path to context
        // properties and delegate the task
        XURL xurlApplication = new XURL(application);
        // Validated before any property is built, so a bad namespace fails without touching the
        // adapter.
        checkNamespace(xurlApplication);

        String appPath = xurlApplication.getFile();

        Context context = new Context();
        context.addProperty(
                "jmsQueue",
                Strings.splice("GlueQueue", appPath));
        context.addProperty(
                "jmsQueueConnectionFactory",
                Strings.splice("GlueQueueConnectionFactory", appPath));
        return startup(application, path, context);
    }

    /**
     * startup JMS on specified absolute path and with associated startup properties.
     *
     * @param  application jms namespace
     * @param  path base path for JMS client
     * @param  startupProperties, configuration properties for JMS provider
     * @return JMSContext handle to access the JMS path
     * @exception MalformedURLException malformed namepsace
     * @exception JMSException, couldnt connect to JMS queue
     * @exception NamingException, JNDI exception
     */
    public static JMSContext startup(String application, String path, Context startupProperties)
            throws JMSException, NamingException, MalformedURLException {
        // License checks run before the adapter is resolved, so an unlicensed or disabled call
        // never loads adapter classes.
        Product.startupAsServer();
        checkLicense();
        // May be null if no adapter class could be loaded; the calls below would then fail with a
        // NullPointerException.
        jmsAdapter = getAdapter();

        XURL xurlApplication = new XURL(application);
        // The namespace is checked again here because this overload can be called directly.
        checkNamespace(xurlApplication);

        // provide the startup properties to the jms adapter
        jmsAdapter.startup(startupProperties);

        // Both names must be given together or both left out; a single missing name is rejected
        // below.
        String queueName = startupProperties.getStringProperty("jmsQueue");
        String queueFact = startupProperties.getStringProperty("jmsQueueConnectionFactory");

        // check for default setup. either we must have all or all must be null.
        if ((queueName == null) && (queueFact == null)) {
            // Defaults mirror the names built by startup(String, String), derived from the
            // namespace file part.
            queueName = Strings.splice("GlueQueue", xurlApplication.getFile());
            queueFact = Strings.splice("GlueQueueConnectionFactory", xurlApplication.getFile());
        } else {
            String genericMessage = "either specify all settings (request/response queue and connection factory) or accept the defaults";
            if (queueName == null) {
                throw new JMSException("queue name is not set. "
                        + genericMessage);
            }
            if (queueFact == null) {
                throw new JMSException("queue connection factory is not set. "
                        + genericMessage);
            }
        }

        Object cacheCnxProp = Context.getProperty(
                startupProperties, "jmsReuseJMSQueueConnections");

        // Connections are reused unless the property equals exactly "no"; any other value, or
        // none, enables reuse.
        boolean cacheCnx = (cacheCnxProp == null) || (!cacheCnxProp.equals("no"));

        QueueConnectionFactory qConnFactory =
                jmsAdapter.getQueueConnectionFactory(queueFact, true);

        // Obtained before the queue lookup, so a failed lookup can leave a connection registered
        // for shutdown to close.
        QueueConnection qConnection = getQConnection(qConnFactory, cacheCnx);

        Queue queue = jmsAdapter.getQueue(queueName, true);
        // Non-transacted with automatic acknowledgement; this session is also kept in qSession for
        // shutdown.
        qSession = qConnection.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        JMSContext jmsContext = new JMSContext(
                xurlApplication,
                path,
                qConnection,
                qSession,
                queue,
                queueName,
                queueFact);

        // Dispatch starts only after the context is fully built.
        dispatcher.startDispatch(jmsContext);

        // Always true here, since jmsAdapter was already used above.
        if (jmsAdapter != null) {
            System.out.println("using " + jmsAdapter.getProviderName() + " JMS provider");
        }

        return jmsContext;
    }

    /**
     * shutdown JMS feature.
     */
    public static void shutdown() {
        dispatcher.stopDispatch();
        // Requestors, consumers and producers are closed before their sessions, and sessions
        // before connections, so each object is closed while its parent is still open.
        clearMessageRequestors();
        clearMessageConsumers();
        clearMessageProducers();
        clearSessions();
        clearConnections();
        // Runs last because JNDI and adapter state may still be needed while JMS objects close.
        cleanup();
    }

    private static void clearSessions() {
        try {
            // Skipped if no connection was ever created through getQConnection.
            if (queueSessionPool != null) {
                queueSessionPool.close();
            }
            if (qSession != null) {
                qSession.close();
            }
        } catch (JMSException jmex) {
            if (Log.isLogging(ERROR_EVENT)) {
                Log.log(ERROR_EVENT, "error closing JMS queue sessions.");
            }
            if (Log.isLogging(EXCEPTION_EVENT)) {
                Log.log(EXCEPTION_EVENT, jmex);
            }
        }
    }

    /**
     * clear requestors
     */
    private static void clearMessageRequestors() {
        if (Log.isLogging(JMS_EVENT)) {
            Log.log(JMS_EVENT, "closing " + requestors.length + " requestor(s)");
        }

        // A failure on one requestor is logged and the loop continues, so every requestor gets a
        // close attempt.
        for (int i = 0; i < requestors.length; i++) {
            try {
                requestors[i].close();
            } catch (JMSException exception) {
                if (Log.isLogging(ERROR_EVENT)) {
                    Log.log(ERROR_EVENT, "error closing JMS queue requestor.");
                }
                if (Log.isLogging(EXCEPTION_EVENT)) {
                    Log.log(EXCEPTION_EVENT, exception);
                }
            }
        }

        // Replaced with an empty array even if some closes failed, so nothing is closed twice.
        requestors = new QueueRequestor[0];
    }

    /**
     * clear consumers
     */
    private static void clearMessageConsumers() {
        if (Log.isLogging(JMS_EVENT)) {
            Log.log(JMS_EVENT, "closing " + consumers.length + " consumer(s)");
        }

        // A failure on one consumer is logged and the rest are still closed.
        for (int i = 0; i < consumers.length; i++) {
            try {
                consumers[i].close();
            } catch (JMSException exception) {
                if (Log.isLogging(ERROR_EVENT)) {
                    Log.log(ERROR_EVENT, "error while JMS message consumer. ");
                }
                if (Log.isLogging(EXCEPTION_EVENT)) {
                    Log.log(EXCEPTION_EVENT, exception);
                }
            }
        }

        consumers = new MessageConsumer[0];
    }

    /**
     * clear producers
     */
    private static void clearMessageProducers() {
        if (Log.isLogging(JMS_EVENT)) {
            Log.log(JMS_EVENT, "closing " + producers.length + " producer(s)");
        }

        // A failure on one producer is logged and the rest are still closed.
        for (int i = 0; i < producers.length; i++) {
            try {
                producers[i].close();
            } catch (JMSException exception) {
                if (Log.isLogging(ERROR_EVENT)) {
                    Log.log(ERROR_EVENT, "error closing JMS message consumer.");
                }
                if (Log.isLogging(EXCEPTION_EVENT)) {
                    Log.log(EXCEPTION_EVENT, exception);
                }
            }
        }

        producers = new MessageProducer[0];
    }

    /**
     * clean registered JMS connections
     */
    private static void clearConnections() {
        if (Log.isLogging(JMS_EVENT)) {
            Log.log(JMS_EVENT, "closing connections for all connection factories");
        }

        for (Enumeration cnxEnum = connections.elements();
                cnxEnum.hasMoreElements();) {
            // Each factory maps to an array because non-cached startups append extra connections.
            QueueConnection[] conxs = (QueueConnection[]) cnxEnum.nextElement();

            if (Log.isLogging(JMS_EVENT)) {
                Log.log(JMS_EVENT, "closing " + conxs.length + " connection(s)");
            }

            for (int i = 0; i < conxs.length; i++) {
                try {
                    // Stopped before close so message delivery ends first; close is still
                    // attempted if stop fails.
                    try {
                        conxs[i].stop();
                    } finally {
                        conxs[i].close();
                    }
                } catch (JMSException exception) {
                    if (Log.isLogging(ERROR_EVENT)) {
                        Log.log(ERROR_EVENT, "error while closing JMS queue connection.");
                    }
                    if (Log.isLogging(EXCEPTION_EVENT)) {
                        Log.log(EXCEPTION_EVENT, exception);
                    }
                }
            }
        }

        // Cleared regardless of close failures, so the next startup creates fresh connections.
        connections.clear();
    }

    private static void cleanup() {
        try {
            // Each cleanup step has its own try, so a JNDI failure does not prevent the adapter
            // shutdown.
            JMSUtil.cleanup();
        } catch (Exception exception) {
            if (Log.isLogging(ERROR_EVENT)) {
                Log.log(ERROR_EVENT, "error closing JNDI context.");
            }
            if (Log.isLogging(EXCEPTION_EVENT)) {
                Log.log(EXCEPTION_EVENT, exception);
            }
        }

        try {
            if (jmsAdapter != null) {
                jmsAdapter.shutdown();
            }
        } catch (Exception exception) {
            if (Log.isLogging(ERROR_EVENT)) {
                Log.log(ERROR_EVENT, "error closing JMS admin.");
            }
            if (Log.isLogging(EXCEPTION_EVENT)) {
                Log.log(EXCEPTION_EVENT, exception);
            }
        }
    }

    /**
     * The first adapter that registers successfully wins; later calls return at once until
     * jmsAdapter is reset to null.
     */
    public static synchronized void registerAdapter(String jmsAdapterClassName) {
        if (jmsAdapter != null) {
            return;
        }

        try {
            Object adapterObject = ClassLoaders.loadClass(jmsAdapterClassName).newInstance();

            if (!(adapterObject instanceof IJMSAdapter)) {
                System.out.println(jmsAdapterClassName
                        + " does not implement"
                        + " electric.server.jms.IJMSAdapter."
                        + " class cannot be registered");
                return;
            }

            jmsAdapter = (IJMSAdapter) adapterObject;
        } catch (ClassNotFoundException | NoClassDefFoundError e) {
            // the exception will allow the code to proceed to the next iteration
            // in the loop
        } catch (InstantiationException exception) {
            System.out.println("unable to create an instance of "
                    + jmsAdapterClassName
                    + ". make sure the class has a default no arg constructor");
            return;
        } catch (IllegalAccessException exception) {
            System.out.println("unable to create an instance of "
                    + jmsAdapterClassName
                    + ". make sure the the default no arg"
                    + " constructor has public access modifier");
            return;
        }

        // The adapter is accepted only if the class named by getClassName also loads; otherwise it
        // is dropped so another candidate can be tried.
        if (jmsAdapter != null) {
            String className = jmsAdapter.getClassName();
            try {
                ClassLoaders.loadClass(className);
            } catch (ClassNotFoundException exception) {
                jmsAdapter = null;  // cannot register as adapter cannot be instantiated
            }
        }
    }

    /**
     * Candidates from JMSAdapters come first, in order; the default adapter is tried only if none
     * of them registered.
     */
    public static IJMSAdapter getAdapter() {
        if (jmsAdapter != null) {
            return jmsAdapter;
        }

        String[] adapters = JMSAdapters.getAdapters();
        for (int i = 0; i < adapters.length; i++) {
            registerAdapter(adapters[i]);
        }

        if (jmsAdapter == null) {
            registerAdapter(defaultAdapter);
        }

        return jmsAdapter;
    }

    public static void setDefaultAdapter(String defaultAdapter) {
        // Rejected at once so getAdapter never calls registerAdapter with a null name.
        if (defaultAdapter == null) {
            throw new NullPointerException("default adapter cannot be null");
        }
        JMS.defaultAdapter = defaultAdapter;
    }

    public static String getDefaultAdapter() {
        return defaultAdapter;
    }

    public static synchronized QueueConnection getQConnection(
            QueueConnectionFactory qConnFactory, boolean cacheCnx)
            throws JMSException {

        QueueConnection[] connArray = null;
        QueueConnection qConn;

        if (cacheCnx) {
            if (connections.containsKey(qConnFactory)) {
                connArray = (QueueConnection[]) connections.get(qConnFactory);
                // With cached connections, picks a random entry; for 3 entries, round(random*2)
                // gives 0, 1 or 2, with the middle index about twice as likely.
                int i = (int) Math.round(Math.random() * (connArray.length - 1));
                qConn = connArray[i];
            } else {
                connArray = new QueueConnection[0];
                qConn = qConnFactory.createQueueConnection();
                connArray =
                        (QueueConnection[]) ArrayUtil.addElement(connArray, qConn);
                connections.put(qConnFactory, connArray);
                // Only a newly created connection gets a new pool; reusing a cached connection
                // keeps the existing pool.
                queueSessionPool = new QueueSessionPool(qConn);
            }
        } else {
            // Without caching, a new connection is always created and appended, so repeated calls
            // grow the array that shutdown closes.
            connArray = (QueueConnection[]) connections.get(qConnFactory);
            if (connArray == null) {
                connArray = new QueueConnection[0];
            }
            connArray = (QueueConnection[]) ArrayUtil.addElement(
                    connArray, qConn = qConnFactory.createQueueConnection());
            connections.put(qConnFactory, connArray);
            queueSessionPool = new QueueSessionPool(qConn);

        }

        return qConn;
    }

    /**
     * Sessions come from the pool of the most recently created connection.
     */
    public static QueueSession getQueueSession() throws JMSException {
        return queueSessionPool.getSession();
    }

    public static void returnQueueSession(QueueSession qs) {
        queueSessionPool.returnSession(qs);
    }

    public static synchronized QueueReceiver createReceiver(
            QueueSession qSession, Queue queue)
            throws JMSException {

        return createReceiver(qSession, queue, null);
    }

    /**
     * create a message listener
     *
     * @param  qSession QueueSession for the receiver
     * @param  queue Queue to listen to
     * @param  selector message selction string
     * @return QueueReceiver
     */
    public static synchronized QueueReceiver createReceiver(
            QueueSession qSession, Queue queue, String selector)
            throws JMSException {

        QueueReceiver receiver;
        if (selector == null) {
            receiver = qSession.createReceiver(queue);
        } else {
            receiver = qSession.createReceiver(queue, selector);
        }

        // Tracked so shutdown can close the receiver.
        consumers =
                (MessageConsumer[]) ArrayUtil.addElement(consumers, receiver);

        return receiver;
    }

    /**
     * create a message sender
     *
     * @param  qSession QueueSession for the sender
     * @param  queue Queue to send to
     * @return QueueSender
     */
    public static synchronized QueueSender createSender(
            QueueSession qSession, Queue queue)
            throws JMSException {

        QueueSender sender;
        sender = qSession.createSender(queue);

        // Tracked so shutdown can close the sender.
        producers =
                (MessageProducer[]) ArrayUtil.addElement(producers, sender);

        return sender;
    }

    /**
     * create a message requestor
     *
     * @param   qSession QueueSession for the requestor
     * @param   queue Queue to send the requested to
     * @return QueueRequestor
     */
    public static synchronized QueueRequestor createRequestor(
            QueueSession qSession, Queue queue)
            throws JMSException {

        QueueRequestor requestor = new QueueRequestor(qSession, queue);
        // Tracked so shutdown can close the requestor.
        requestors =
                (QueueRequestor[]) ArrayUtil.addElement(requestors, requestor);

        return requestor;
    }

    static public String[] findAdminObjects(String requestQueueName,
            String queueConnFactName,
            String servicePath)
            throws IOException {

        // A null queue name selects default naming and enables walking up the path; explicit names
        // get a single lookup.
        boolean defaultObj = (requestQueueName == null);

        if (servicePath.equals("")) {
            servicePath = "/";
        }

        String path = servicePath;
        jmsAdapter = getAdapter();

        while (true) {
            if (defaultObj) {
                requestQueueName =
                        Strings.splice("GlueQueue", servicePath);
                queueConnFactName =
                        Strings.splice("GlueQueueConnectionFactory", servicePath);
            }

            try {
                // check to see if the two can be looked up
                jmsAdapter.getQueueConnectionFactory(queueConnFactName, false);
                jmsAdapter.getQueue(requestQueueName, false);
            } catch (NameNotFoundException exception) {
                // Explicit names get no fallback, so the first failed lookup ends the search.
                if (!defaultObj) {
                    throw new IOException("jndi lookup failed - " + exception.toString());
                }

                // The root has already been tried, so the search ends here and the loop cannot run
                // forever.
                if (servicePath.equals("/")) {
                    throw new IOException("jndi lookup failed. unable to locate "
                            + "queue and queue connection factory for "
                            + path);
                }

                // Moves one level up; for "/a/b" it continues the search from the parent path, and
                // an empty result is treated as "/".
                servicePath = Strings.getEndpoint(servicePath);
                if (servicePath.equals("")) {
                    servicePath = "/";
                }
                continue; // try search going back one level up
            } catch (NamingException exception) {
                throw new IOException("jndi lookup failed. unable to locate"
                        + " queue and queue connection factory for "
                        + path + " " + exception.toString());
            } catch (JMSException exception) {
                if (Log.isLogging(EXCEPTION_EVENT)) {
                    Log.log(EXCEPTION_EVENT, exception);
                }
                throw new IOException("unexpected JMS exception - "
                        + exception.toString());
            }

            // strip off the leading and trailing '/'
            if (servicePath.startsWith("/")) {
                // The returned service path has no leading or trailing slash, e.g. "/a/b/" becomes
                // "a/b" and "/" becomes "".
                servicePath = servicePath.substring(1);
            }

            if (servicePath.endsWith("/")) {
                servicePath = servicePath.substring(0, servicePath.length() - 1);
            }

            // return the factory name, queue name and service path that were found
            return new String[]{queueConnFactName, requestQueueName, servicePath};
        }
    }

    private static void checkNamespace(XURL xurlNamespace) throws MalformedURLException {
        if ((xurlNamespace.getProtocol() == null)
                || !xurlNamespace.getProtocol().equalsIgnoreCase("jms")) {
            throw new MalformedURLException(
                    "invalid protocol namespace protocol. "
                    + "the namespace must start with jms:///");
        } else if (!xurlNamespace.getHost().equals("")) {
            throw new MalformedURLException(
                    "invalid namespace format. "
                    + "namespace must start with jms:///");

        }
    }

    private static void checkLicense() {
        // The disabled check comes first, so an unenabled feature reports that state instead of a
        // license error.
        if (!isEnabled()) {
            throw new IllegalStateException("JMS feature is disabled. "
                    + "Contact Example Vendor Sales to obtain Glue Professional license.");
        } else if (License.isClientLicense()) {
            throw new LicensingException("soap/jms server is disabled. "
                    + "Contact Example Vendor Sales to obtain a server side license");
        }
    }
}
