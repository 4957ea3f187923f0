/*
 * Publishes a node-manager web service at "/fabric/nodeManager" and keeps a node registry in the
 * XDB collection "nodes", keyed by each node's URL. The constructor publishes the object. start()
 * then registers it with the fabric service manager and stores this server's own NodeInfo as
 * online. In the same call it stores a NodeLiveness entry under a fixed id, so the collection
 * holds one extra non-node entry. The query and update methods wrap every failure in
 * NodeManagerException. getReference and getServerPath compute their value once, under the
 * instance lock, and reuse the cached field afterwards.
 */
package com.talrero.fabric.nodes;

import com.talrero.fabric.Fabric;
import com.talrero.fabric.IFabricConstants;
import com.talrero.fabric.nodes.liveness.NodeLiveness;
import com.talrero.fabric.services.ServiceInfo;
import com.talrero.xdb.Data;
import com.talrero.xdb.IXDBConstants;
import com.talrero.xdb.Id;
import com.talrero.xdb.Query;
import com.talrero.xdb.client.IXDBClient;
import com.talrero.xdb.client.XDBClient;

import electric.glue.context.ServiceContext;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.util.Context;
import electric.util.XURL;
import electric.util.liveness.ILivenessService;
import electric.util.time.TimeUtil;
import electric.xml.Element;

/**
 * node manager implementation
 */

public final class NodeManager implements INodeManager, ILivenessService, IFabricConstants, IXDBConstants {
    /**
     * Cached by getReference; stays null until its first call.
     */
    private IReference reference;
    /**
     * Holds one NodeInfo per node URL plus the single liveness entry added in start; getNodeCount
     * depends on that extra entry.
     */
    private IXDBClient nodes = new XDBClient("nodes");
    private NodeInfo nodeInfo;
    private String serverPath;

    public NodeManager() throws RegistryException {
	ServiceContext context = new ServiceContext();
	context.setDocumentStyle();

	// Each interface class is loaded on first use into a static field and reused afterwards; the
	// service is exposed under both interfaces.
	Class[] interfaces = {iNodeManagerClass == null ?
                              (iNodeManagerClass = loadClass("com.talrero.fabric.nodes.INodeManager")) : iNodeManagerClass,
                              livenessServiceClass == null ?
                              (livenessServiceClass = loadClass("electric.util.liveness.ILivenessService")):
                              livenessServiceClass};
	Registry.publish("/fabric/nodeManager", this, interfaces, context);
    }

    public synchronized IReference getReference() throws RegistryException {
	if (reference != null) {
	    return reference;
	}

	Context context = new Context();
	// The reference points at this object's own registry path with ".wsdl" appended and is typed
	// to INodeManager.
	reference = Registry.getReference(Registry.getPath(this)+".wsdl", iNodeManagerClass == null ? 
                                        (iNodeManagerClass = loadClass("com.talrero.fabric.nodes.INodeManager")) : iNodeManagerClass, context);
	return reference;
    }

    public void start() throws Exception {
        // publish to the fabric service manager
      String wsdl  = Registry.getPath(this)+".wsdl";

      ServiceInfo serviceInfo = new ServiceInfo(wsdl);
      serviceInfo.setDescription("fabric node manager");
      serviceInfo.addMetadata("inFabricServer", "true");
      serviceInfo.addMetadata("systemService", "true");

      Fabric.getServiceManager().publishUsingInfo(serviceInfo);


	// add myself to my list of nodes
	nodeInfo = new NodeInfo(getServerPath(), true, TimeUtil.now());

	// The node URL is the storage key, and addNodeInfo, getNodeInfo and removeNodeInfo use the
	// same key.
	Data data = new Data(nodeInfo.getURL(), nodeInfo);
	// and add myself to be liveness checked.
	Data lvnessData = new Data(new Id("liveness", 1000L), new NodeLiveness());

	// add both entries in one call
	nodes.addDataArray(new Data[]{data, lvnessData});

    }

    public synchronized String getServerPath() {
	if (serverPath != null) {
	    return serverPath;
	}

	// https is preferred; http is used only when no https server exists, and at least one of the
	// two must exist for servers[0] to be read.
	IServer[] servers = Servers.getServersForProtocol("https");
	if (servers == null || servers.length == 0) {
	    servers = Servers.getServersForProtocol("http");
	}

	XURL url = servers[0].getPath();
	serverPath = url.toString();
	return serverPath;
    }

    // INodeManager

    public void addNodeInfo(NodeInfo node) throws NodeManagerException {
	try {

	    Data data = new Data(node.getURL(), node);
	    nodes.addData(data);
	} catch (Exception e) {
	    throw new NodeManagerException(e);
	}
    }

    public int getNodeCount() throws NodeManagerException {
	try {
	    // don't count the 'liveness' entry.
	    return nodes.getDataCount()-1;
	} catch (Exception e) {
	    throw new NodeManagerException(e);
	}
    }

    public NodeInfo getNodeInfo(String key) throws NodeManagerException {
	try {
	    Data data = nodes.getDataForKey(key);
	    return data == null ? null : (NodeInfo)data.getObject();
	} catch (Exception e) {
	    throw new NodeManagerException(e);
	}
    }

    public NodeInfo[] getAllNodeInfo() throws NodeManagerException {
	return getAllNodeInfo2(true);
    }

    public NodeInfo[] getAllOnlineNodeInfo() throws NodeManagerException {
	return getAllNodeInfo2(false);
    }

    /**
     * Builds a query-by-example envelope: a bare NodeInfo element matches every stored node, and
     * setting online=true narrows it to online nodes.
     */
    private NodeInfo[] getAllNodeInfo2(boolean includeOffline) throws NodeManagerException {
	try {
	    Element query = new Element("Envelope");
	    Element body = query.addElement("Body");
	    Element nodeInfo = body.addElement("NodeInfo");
	    
	    if (!includeOffline) {
		// only query on online flag
		nodeInfo.setBoolean("online", true);
	    }

	    Data[] data = nodes.getDataForQuery(new Query(query));
	    // Results keep the query's order; no match gives an empty array.
	    NodeInfo[] info = new NodeInfo[data.length];
	    for (int i=0; i< data.length; i++) {
		info[i] = (NodeInfo)data[i].getObject();
	    }
	    return info;
	} catch (Exception e) {
	    throw new NodeManagerException(e);
	}
    }

    /**
     * Key is the node URL, as used when the entry was added.
     */
    public void removeNodeInfo(String url) throws NodeManagerException {
	try {
	    nodes.removeDataForKey(url);
	} catch (Exception e) {
	    throw new NodeManagerException(e);
	}
    }

    // ILivenessService

    public void livenessPing() {
    }

    static Class iNodeManagerClass;
    static Class livenessServiceClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the lazy
     * class lookups above need no try block.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

}
