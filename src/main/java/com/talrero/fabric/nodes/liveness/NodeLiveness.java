/*
 * Runs a background loop while active in an XDB server; every livenessCycle ms it queries all
 * stored NodeInfo entries and pings each node over SOAP. An online node whose ping fails with a
 * non-SSL RemoteException is rewritten as offline, with its since time set to the current check.
 * An offline node is removed once it has been offline longer than reapThreshold. Until then it is
 * pinged at doubling intervals and marked online again when it answers. activate stores the server
 * and starts the loop on the shared thread pool, and deactivate sets a flag the loop checks once
 * per cycle. The timing settings are static, so they apply to every instance.
 */
package com.talrero.fabric.nodes.liveness;

import com.talrero.fabric.Fabric;
import com.talrero.fabric.IFabricConstants;
import com.talrero.fabric.nodes.NodeInfo;
import com.talrero.xdb.Data;
import com.talrero.xdb.IActiveData;
import com.talrero.xdb.IXDBConstants;
import com.talrero.xdb.Query;
import com.talrero.xdb.server.IXDBServer;

import electric.soap.ISOAPHandler;
import electric.soap.SOAPException;
import electric.soap.SOAPMessage;
import electric.util.Context;
import electric.util.log.Log;
import electric.util.thread.ThreadPool;
import electric.util.thread.ThreadUtil;
import electric.util.time.TimeUtil;
import electric.xml.Element;

import java.rmi.RemoteException;

import javax.net.ssl.SSLException;

/**
 * this class periodically goes through all nodes and checks on the liveness of each node.
 */
public class NodeLiveness implements IActiveData, Runnable, IFabricConstants, IXDBConstants {
    /**
     * Defaults are a 30 s cycle and a 100 s reap threshold, both changeable through the static
     * setters.
     */
    private static long livenessCycle  =  30*1000; // milliseconds
    private static long reapThreshold = 100*1000;
    /**
     * Built once and reused for every ping to every node.
     */
    private static final SOAPMessage ping = getPingMessage();
    private transient IXDBServer server;
    /**
     * Volatile so the pool thread sees deactivate's write; the loop exits only after its current
     * sleep ends.
     */
    private transient volatile boolean stop;
    /**
     * Start time of the cycle in progress; lastTime holds the previous cycle's start and is 0
     * before the first cycle finishes.
     */
    private transient long currentTime;
    private transient long lastTime;

    public static void setReapThreshold(long timeout) {
        reapThreshold = timeout;
    }

    public static long getReapThreshold() {
        return reapThreshold;
    }

    // IActiveData

    public boolean isMany() {
        return false;
    }

    public void activate(IXDBServer s) {
        server = s;
        stop = false;
        // launch my thread to check node liveness
        ThreadPool.getShared().run(this);
    }

    public void deactivate(IXDBServer s) {
        stop = true;
    }

    public static void setLivenessCycle(long cycle) {
        livenessCycle = cycle;
    }

    public static long getLivenessCycle() {
        return livenessCycle;
    }

    // Runnable

    public void run() {
        while (!stop) {
            currentTime = TimeUtil.now();
            checkLiveness();
            // Updated after the check so that shouldPing compares against the previous cycle's
            // start.
            lastTime = currentTime;
            ThreadUtil.sleep(livenessCycle);
        }
    }

    private void checkLiveness() { 

        if (Log.isLogging(LIVENESS_EVENT)) {
            Log.log(LIVENESS_EVENT, "ping nodes for liveness");
        }

        Element query = new Element("Envelope");
        Element body = query.addElement("Body");
        body.addElement("NodeInfo");

        Query q = new Query(query);
        Data[] data = null;

        try {
            data = server.getDataForQuery(q);
        } catch (Exception e) {
            // A failed query skips this whole cycle; the next attempt comes after the sleep.
            return;
        }

        // Exceptions per node are swallowed so one bad entry does not stop the checks of the rest.
        for (int i=0; i<data.length; i++) {
            try {
                NodeInfo node = (NodeInfo)data[i].getObject();
                checkNode(node);
            } catch (Exception e) {
            }
        }
    }

    private void checkNode(NodeInfo node) {
        if (node.isOnline()) {
            checkOnlineNode(node);
        } else {
            checkOfflineNode(node);
        }
    }
        
    private void checkOnlineNode(NodeInfo node) {
        try {
            ping(node);
        } catch (SOAPException e) {
            if (Log.isLogging(LIVENESS_EXCEPTION_EVENT)) {
                Log.log(LIVENESS_EXCEPTION_EVENT, "checkOnlineService:soap", e);
            }
        } catch (RemoteException e) {
            // possible false negative.  mark this node as offline.
            if (Log.isLogging(LIVENESS_EXCEPTION_EVENT)) {
                Log.log(LIVENESS_EXCEPTION_EVENT, "checkOnlineNode:remote", e);
            }

            // if there was an ssl problem, then don't change status
            if (e.detail != null && e.detail instanceof SSLException) {
            } else {
                updateNodeInfo(node, false);
            }
        } catch (Exception e) {
            // some other exception
            if (Log.isLogging(LIVENESS_EXCEPTION_EVENT)) {
                Log.log(LIVENESS_EXCEPTION_EVENT, "checkOnlineNode:exception", e);
            }
        }
    }

    private void ping(NodeInfo node) throws Exception {
        ISOAPHandler soap = node.getSOAPReference();
        Context c = new Context();
        soap.handle(ping, c);
    }

    private void checkOfflineNode(NodeInfo node) {
        //check if I should reap this node
        if (currentTime - node.getSince() > reapThreshold) {
            removeNodeInfo(node);
        } else if (shouldPing(node)) {
            // ping it to see if it came back to life
            try {
                ping(node);
                // The node is marked online after a clean reply, and also after a SOAP fault or an
                // SSL failure below, since each of those counts as an answer.
                updateNodeInfo(node, true);
            } catch (SOAPException e) {
               if (Log.isLogging(LIVENESS_EXCEPTION_EVENT)) { 
                  Log.log(LIVENESS_EXCEPTION_EVENT, "checkOnlineService:soap", e);
               }
               updateNodeInfo(node, true);
            } catch (RemoteException e) { 
                if (Log.isLogging(LIVENESS_EXCEPTION_EVENT)) {
                    Log.log(LIVENESS_EXCEPTION_EVENT, "checkOfflineNode:remote", e);
                }

                // if there was an ssl problem, then change status
                if (e.detail != null && e.detail instanceof SSLException) {
                    updateNodeInfo(node, true);
                }
            } catch (Exception e) {
                if (Log.isLogging(LIVENESS_EXCEPTION_EVENT)) {
                    Log.log(LIVENESS_EXCEPTION_EVENT, "checkOfflineNode:exception", e);
                }
            } 
        }
    }

    private void removeNodeInfo(NodeInfo node) {
        try {
            Fabric.getNodeManager().removeNodeInfo(node.getURL());
        } catch (Exception e) { }
    }


    private void updateNodeInfo(NodeInfo node, boolean online) {
        // The stored node is not changed in place; a copy with the new status and time is written
        // back under the same URL key.
        NodeInfo copy = new NodeInfo(node);
        copy.setOnline(online);
        copy.setSince(currentTime);
        Data data = new Data(copy.getURL(), copy);
        try {
            server.addData(data);
        } catch (Exception e) { }
    }

    /**
     * Example with a 30000 ms cycle, since=0 and currentTime=100000: the points advance to 30000
     * (c=1), then to 90000 (c=2), and stop because 210000 is past now. The method returns
     * 90000>lastTime, which is true if the last cycle began at 70000 and false if it began at
     * 95000.
     */
    private boolean shouldPing(NodeInfo node) {
        // ping points double in spacing after the node went offline;
        // ping if the latest point passed since the last check
        long since = node.getSince();
        int c=1;
        while (since + livenessCycle*c <= currentTime) {
            since = since + livenessCycle*c;
            c = c*2;
        }
        return since > lastTime;
    } 

    private static SOAPMessage getPingMessage() {
        SOAPMessage m = new SOAPMessage();
        m.addMIMEHeader("SOAPAction", "\"\"");
        Element body = m.addBody();
        body.setNamespace("n", "x");
        body.addElement("n", "livenessPing");
        return m;
    }

}
