/*
 * Pools non-transacted, auto-acknowledge QueueSessions on a single connection. Sessions are popped
 * from a stack and created fresh when the stack is empty. Returned sessions are pushed back until
 * maxSleeping are idle, and any beyond that are closed. numActive counts sessions handed out minus
 * sessions returned. Once close() has run, getSession throws NoSuchElementException and returned
 * sessions are closed instead of pooled.
 */
package electric.server.jms;

import electric.util.Context;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;

import javax.jms.JMSException;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;

/**
 * A simple pool of QueueSession objects.
 */
public class QueueSessionPool {
    private QueueConnection qCon = null;

    protected static final int DEFAULT_MAX_IDLE = 10;
    protected static final int DEFAULT_INIT_IDLE = 5;

    protected Stack pool = null;

    protected int maxSleeping = DEFAULT_MAX_IDLE;
    protected int numActive = 0;

    public QueueSessionPool(QueueConnection connection) throws JMSException {
        this(connection, DEFAULT_MAX_IDLE, DEFAULT_INIT_IDLE);
    }

    public QueueSessionPool(QueueConnection connection, int maxIdle, int initIdle)
            throws JMSException {

        qCon = connection;
        // A negative maxIdle falls back to 10. Zero is kept, which means every returned session is
        // closed.
        maxSleeping = (maxIdle < 0) ? DEFAULT_MAX_IDLE : maxIdle;
        int initcapacity = (initIdle < 1) ? DEFAULT_INIT_IDLE : initIdle;

        pool = new Stack();
        // The capacity is only a hint of min(initcapacity, maxSleeping). The loop below still
        // creates initcapacity sessions, so with maxIdle 2 and initIdle 5 the stack starts with
        // five sessions, and returns close sessions until it drops below two.
        pool.ensureCapacity(((initcapacity > maxSleeping) ? maxSleeping : initcapacity));

        for (int i = 0; i < initcapacity; i++)
            pool.push(qCon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE));
    }

    public synchronized QueueSession getSession() throws JMSException {

        QueueSession qs = null;
        if (null == pool) {
            // the pool was closed, so no session can be handed out
            throw new NoSuchElementException();
        }
        try {

            qs = (QueueSession) pool.pop();

        } catch (EmptyStackException e) {
            if (null == qCon) {
                // if we were closed (qcon becomes null on close())
                // then we should throw an exception
                throw new NoSuchElementException();
            }

            // An empty stack never blocks. A new session is created, so the number of active
            // sessions has no upper bound.
            qs = qCon.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
        }

        numActive++;
        return qs;
    }

    public void returnSession(QueueSession qs) {
        synchronized (this) {
            numActive--;
            // This is true after close() nulls the pool, or when maxSleeping sessions are already
            // idle. Any failure from closing the session is swallowed.
            if (null == pool || pool.size() >= maxSleeping) {
                try {
                    qs.close();
                } catch (Exception e) {
                }
            } else {
                pool.push(qs);
            }

            notifyAll();
        }
    }

    public int getNumIdle() {
        return pool.size();
    }

    public int getNumActive() {
        return numActive;
    }

    /**
     * Closes and discards only the idle sessions. A failure on one session does not stop the rest.
     * Sessions currently handed out stay open.
     */
    public synchronized void clear() {
        QueueSession qs = null;
        for (Enumeration en = pool.elements(); en.hasMoreElements();) {

            try {
                qs = (QueueSession) en.nextElement();
                qs.close();
            } catch (Exception e) {
                // absorb the exception on this QueueSession and move on to the next one
            }

        }

        pool.clear();
    }

    /** Close this pool altogether, releasing its sessions and connection */
    public void close() {
        clear();
        // After this, getSession throws NoSuchElementException and returnSession closes the session.
        pool = null;
        qCon = null;
    }

    // manual exercise of the pool
    public static void main(String[] args) throws Exception {
        // Trace: the new pool starts with five idle sessions, and the five getSession calls pop
        // them all, so numActive is 5. Returning s2 and s1 pushes both back, leaving two idle and
        // numActive at 3. close() then closes those two, while the other three stay open.
        JMS.startup("jms:///application2");
        IJMSAdapter jmsAdapter = JMS.getAdapter();
        Context ctx = jmsAdapter.getStartupContext();
        String factoryName = ctx.getStringProperty("jmsQueueConnectionFactory");
        QueueConnectionFactory factory =
                jmsAdapter.getQueueConnectionFactory(
                        factoryName,
                        false);
        // With cacheCnx false, getQConnection always opens a new connection, records it under this
        // factory, and replaces JMS's shared session pool as well.
        QueueConnection qcon = JMS.getQConnection(factory, false);
        QueueSessionPool sp = new QueueSessionPool(qcon);
        QueueSession s1 = sp.getSession();
        QueueSession s2 = sp.getSession();
        sp.getSession();
        sp.getSession();
        sp.getSession();
        sp.returnSession(s2);
        sp.returnSession(s1);
        sp.close();
    }
}
