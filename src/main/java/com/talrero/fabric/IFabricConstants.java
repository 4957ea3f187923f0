package com.talrero.fabric;

import electric.util.log.Log;

/**
 * IFabricConstants represents a collection of constants
 */
public interface IFabricConstants {

    /**
     * the log category for all things relating to the locator
     */
    public final static long LOCATOR_EVENT = Log.getCode( "LOCATOR" );
    /**
     * Each category code comes from Log.getCode once, when the interface is initialized. Two
     * constants with the same name string would share a code.
     */
    public final static long INTERMEDIARY_EVENT = Log.getCode( "INTERMEDIARY" );
    public final static long FAILOVER_EVENT = Log.getCode( "FAILOVER" );
    public final static long SERVICE_MANAGER_EVENT = Log.getCode( "SERVICE_MANAGER" );
    public final static long LIVENESS_EVENT = Log.getCode( "LIVENESS" );
    public final static long LIVENESS_EXCEPTION_EVENT = Log.getCode( "LIVENESS_EXCEPTION" );


    /**
     * The communication port property for subnet.
     * @see electric.util.Context#getInt
     */
    public final static String SUBNET_PORT_PROPERTY = "subnet.port";

    /**
     * The delete property. Determines what to do when an item does not exist in the persistent store.
     * @see electric.util.Context#getBoolean
     */
    public final static String XDB_DELETE_PROPERTY = "xdb.delete";


    /**
     * The root property. Determines what is the root of the store to persist to.
     * @see electric.util.Context#getString
     */
    public final static String XDB_ROOT_PROPERTY = "xdb.root";


    /**
     * The include macro for search property
     */
    public final static String XDB_INCLUDE_PROPERTY = "xdb.include";


    /**
     * The exclude macro for search property
     */
    public final static String XDB_EXCLUDE_PROPERTY = "xdb.exclude";


    /** the quality of service for a target using many routes */
    public final static String FAILOVER = "failover";


    /** the quality of service for a target using many routes */
    public final static String BALANCE = "balance";


    /** the quality of service option for measuring performance factors */
    public  static final String MONITOR = "monitor";


    /** a list of all valid qualities of services. */
    public final static String QUALITIES_OF_SERVICE[] = {
        FAILOVER,
        BALANCE,
        MONITOR,
    };


    /** the fabric protocol name */
    public final static String FABRIC_PROTOCOL_NAME = "fabric";


    /** the fabric protocol url  */
    public final static String FABRIC_PROTOCOL = FABRIC_PROTOCOL_NAME+"://";


    /** returns the glue metadata switch for use with qualities of service */
    public final static String FABRIC_PREFIX = "?glue";


    /** the disable wsdl cache switch */
    public final static String NO_WSDL_CACHE = "noWsdlCache";


    /** the query string for the selected service */
    public final static String QUERY_STRING = "queryString";


    /** represents the "intermediary" header */
    public final static String INTERMEDIARY = "intermediary";

    /** the interface signature of the target */
    public final static String INTERFACESIGNATURE = "interfaceSignature";


    /** the precise type of the actual message. Used for filtering the list of possible routes to target nodes */
    public final static String MESSAGESIGNATURE = "messageSignature";


    /** the key used to find a particular service in the service repository */
    public final static String SERVICE_KEY = "serviceKey";


    /** the name of the system's noPath registry */
    public static final String NOPATH_REGISTRY_NAME = "nopath";


    /** the default noPath name used if not specified in a NoPathRegistry */
    public static final String DEFAULT_NOPATH = FABRIC_PROTOCOL+FAILOVER+"&"+MONITOR;


    /** the property name prefix used to indicated new service attributes */
    public static final String SERVICE_PREFIX = "service.";


    /** the length of SERVICE_PREFIX */
    public final static int SERVICE_PREFIX_LENGTH = SERVICE_PREFIX.length();


    /** the name of the part of a service entry describing the service */
    public static final String SERVICE_WSDL = SERVICE_PREFIX+"wsdl";


    /** the key to value of accepting or rejecting service entries if false. default is true */
    public static final String SERVICE_ONLINE = SERVICE_PREFIX+"online";

    /** the interface signature of the target */
    public final static String SERVICE_INTERFACESIGNATURE = SERVICE_PREFIX+INTERFACESIGNATURE;


    /** the precise type of the actual message. Used for filtering the list of possible routes to target nodes */
    public final static String SERVICE_MESSAGESIGNATURE = SERVICE_PREFIX+MESSAGESIGNATURE;


    /** the name of the service's database in a persistent store */
    public final static String SERVICE_DATABASE = SERVICE_PREFIX+"database";


    /** the name of the part of a service entry describing the number of replication factors */
    public static final String SERVICE_REPLICATION_FACTOR = SERVICE_PREFIX+"replicationFactor";


    /** the name of the part of a service entry holding the authentication user */
    public static final String SERVICE_AUTH_USER = SERVICE_PREFIX+"authUser";


    /** the name of the part of a service entry holding the authentication password */
    public static final String SERVICE_AUTH_PASSWORD = SERVICE_PREFIX+"authPassword";


    /** the name of the part of a service entry holding the trust manager */
    public static final String SERVICE_TRUST_MANAGER = SERVICE_PREFIX+"trustManager";


    /** the key to find the liveness check property of a node entry */
    public static final String LIVENESS_CHECK = "livenessCheck";


    /** A property to set on the outgoing proxy that indicates the client wants to use cookies */
    public static final String USE_COOKIES = "session.useCookies";


    /** A property to get and set on service and intermediary managers that indicates the session id */
    public static final String SESSION_ID = "session.id";


    /** the name of the nodes part of the fabric root. default = /fabric/nodes */
    public final static String NODES = "nodes";


    /** the name of the rules part of the fabric root. default = /fabric/rules */
    public final static String RULES = "rules";


    /** the name of the services part of the fabric root. default = /fabric/services */
    public final static String SERVICES = "services";


    /** the name of the endpoints part of the fabric root. default = /fabric/endpoints */
    public final static String ENDPOINTS = "endpoints";


    /** the name of the logs part of the fabric root. default = /fabric/logs */
    public final static String LOGS = "logs";


    /** the attributes of what user is associated with an entry */
    public final static String REALM = "realm";


    /** the name of the soap reference part of a service entry */
    public final static String SOAP_REFERENCE = "soap-reference";


    /** the name of the liveness property */
    public final static String LIVENESS = "liveness";


    /** shows if a node/service is currently online. The node/service is alive and responsive **/
    public final static String ONLINE = "online";


    /** shows the date when a node/service is last online. **/
    public final static String SINCE  = "since";

    /** current node cannot be avoided. **/
    public final static String AVOID_HOST = "avoidHost";

    /** the name of the system data save to the nodes. default = system */
    public final static String SYSTEM = "system";


    /** the name of the server data save to the nodes. default = server */
    public final static String SERVER = "server";


    /** describes things found in a service data entry. default = metadata */
    public final static String METADATA = "metadata";


    /** describes things found in a service data entry. default = values */
    public final static String VALUES = "values";


    /** describes things found in a service data entry. default = properties */
    public final static String PROPERTIES = "properties";


    /** the path to find the node's master wsdl */
    public static final String WSDL = "wsdl";


    /** describes the property that records the service as being in a fabric server. */
    public static final String IN_FABRIC_SERVER = "inFabricServer";


    /** describes the property that places the service as a published server service */
    public static final String SYSTEM_SERVICE = "systemService";


    /** the property name that indicates that the object is registered in a registry */
    public static final String REGISTRY_KEY_NAME = "registry";


    /** the name of the fabric registry listener */
    public final static String FABRIC_REGISTRY_LISTENER = "fabric-listener";


    /** the name of the share attribute in the registry */
    public final static String SHARE = "share";


    /** describes the Node item */
    public final static String NODE_INFO = "NodeInfo";


    /** describes the log record item */
    public final static String LOG_ENTRY = "LogEntry";


    /** describes the Service item */
    public final static String SERVICE_INFO = "ServiceInfo";


    /** describes the Endpoint item */
    public final static String ENDPOINT_INFO = "EndpointInfo";


    /** describes the Rule item */
    public final static String RULE = "Rule";


    /** describes the category item */
    public final static String CATEGORY = "category";


    /** describes the endpoint property */
    public final static String ENDPOINT = "endpoint";


    /** describes the name property */
    public final static String NAME = "name";


    /** describes the description property */
    public final static String DESCRIPTION = "description";


    /** describes the style property */
    public final static String STYLE = "style";


    /** the name of the Fabric's registry */
    public final static String FABRIC_REGISTRY_NAME = "fabric";


    /**
     * The name of the service quality which measures how long a http request
     * takes before the response comes back.
     */
    public final static String MEASURE_PERFORMANCE_NAME = "performance";


    /**
     * The url key in the registry
     */
    public final static String URL = "url";


    /**
     * Denotes the wildcard "*"
     */
    public static final String WILDCARD = "*";


    /** the bind path for resolving the service manager */
    public final static String SERVICE_MANAGER_PATH = "/fabric/serviceManager";


    /** the default path to log the creation of systems */
    public final static String CREATED_PATH = "/fabric/created/";


    /**
     * Name of the SOAP entry, sitting next to its bind path SOAP_PATH below.
     */
    public final static String SOAP = "soap";


    /**
     * Bind path under the /fabric prefix shared by the manager paths.
     */
    public final static String SOAP_PATH = "/fabric/soap";


    /**
     * Bind path for the fabric registry, under the same /fabric prefix.
     */
    public final static String REGISTRY_PATH = "/fabric/registry";


    /** the bind path for resolving the node manager */
    public final static String NODE_MANAGER_PATH = "/fabric/nodeManager";


    /** the bind path for resolving the log manager */
    public final static String LOG_MANAGER_PATH = "/fabric/logManager";


    /** the bind path for resolving the endpoint manager */
    public final static String ENDPOINT_MANAGER_PATH = "/fabric/endpointManager";


    /** the bind path for resolving the rule manager */
    public final static String RULE_MANAGER_PATH = "/fabric/ruleManager";


    /** the default length of time between rule refreshes */
    final static long DEFAULT_RULE_REFRESH_CYCLE = 20000;


    /** the default length of time between a node's liveness checks */
    final static long DEFAULT_NODE_LIVENESS_CYCLE = 30000;


    /** the default length of time the node waits before being reaped */
    final static long DEFAULT_NODE_REAP_THRESHOLD = 100000;


    /** the default length of time between a service's liveness checks */
    final static long DEFAULT_SERVICE_LIVENESS_CYCLE = 30000;


    /** the default length of time the service waits before being reaped */
    final static long DEFAULT_SERVICE_REAP_THRESHOLD = 100000;


    /** the name of the property to find the Session */
    final static String SESSION_KEY = "fabric.session";


    /** the namespace used to mark the InterfaceSignature */
    public static final String IUDDIREGISTRY_NAMESPACE = "http://www.vendor.example/wsdl/IUDDIRegistry/";

}
