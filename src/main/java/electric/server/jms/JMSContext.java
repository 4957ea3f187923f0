package electric.server.jms;

import electric.server.IServer;
import electric.util.XURL;
import electric.util.string.Strings;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;

public class JMSContext implements IServer {

    private XURL namespace;
    private String path;
    private QueueConnection qConn;
    private QueueSession qSession;
    private Queue requestQueue;
    private String requestQueueName;
    public String queueConnFactName;

    public JMSContext(
            XURL namespace,
            String path,
            QueueConnection qConn,
            QueueSession qSession,
            Queue requestQueue,
            String requestQueueName,
            String queueConnFactName) {
        this.namespace = namespace;
        this.path = path;
        this.qConn = qConn;
        this.qSession = qSession;
        this.requestQueue = requestQueue;
        this.requestQueueName = requestQueueName;
        this.queueConnFactName = queueConnFactName;

        // add leading slash
        if (!this.path.startsWith("/")) {
            // A null path fails with NullPointerException at the startsWith check above, so path
            // is non-null once construction succeeds.
            this.path = '/' + this.path;
        }
    }

    public XURL getNamespace() {
        return namespace;
    }

    public Queue getRequestQueue() {
        return requestQueue;
    }

    public String getRequestQueueName() {
        return requestQueueName;
    }

    public QueueSession getSession() {
        return qSession;
    }

    public QueueConnection getConnection() {
        return qConn;
    }

    public String getLocalPath() {
        return path;
    }

    @Override
    public XURL getPath() {
        return namespace;
    }

    @Override
    public String getLocalPath(String uri) {
        return Strings.splice(
                path == null ? "/" : path,
                (uri.substring(namespace.toString().length() + 1)));
    }

    @Override
    public String getRoot() {
        return path;
    }

    @Override
    public String getType() {
        return "soap/jms";
    }
}
