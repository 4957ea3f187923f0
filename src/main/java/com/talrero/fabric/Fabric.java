package com.talrero.fabric;

import com.talrero.fabric.config.FabricPlugin;
import com.talrero.fabric.context.JoinContext;
import com.talrero.fabric.endpoints.EndpointManager;
import com.talrero.fabric.endpoints.IEndpointManager;
import com.talrero.fabric.intermediary.SOAPHandler;
import com.talrero.fabric.jaxrpc.FabricServiceFactory;
import com.talrero.fabric.logging.ILogManager;
import com.talrero.fabric.logging.LogManager;
import com.talrero.fabric.nodes.INodeManager;
import com.talrero.fabric.nodes.NodeManager;
import com.talrero.fabric.registry.FabricRegistryListener;
import com.talrero.fabric.rules.IRuleManager;
import com.talrero.fabric.rules.RuleManager;
import com.talrero.fabric.security.IFabricSecurityConstants;
import com.talrero.fabric.security.registry.SecurityRegistry;
import com.talrero.fabric.services.IServiceManager;
import com.talrero.fabric.services.ServiceManager;

import electric.glue.IGLUELoggingConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.registry.nopath.NoPathRegistry;
import electric.security.IRealm;
import electric.util.Context;
import electric.util.http.HTTPUtil;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.product.Product;

/**
 * Fabric represents a static holding place for the resources that are globally 
 * visible and manageable by the system like the service manager, nodemanager etc
 */
public class Fabric implements IFabricConstants, IGLUELoggingConstants, IFabricSecurityConstants, IFabricContextConstants {
    
    /**
     * Static flag with no initializer, so a VM starts in client mode: isClient() is true until
     * setServer(true) is called.
     */
    private static boolean server;
    
    private static ServiceManager serviceManager;
    private static EndpointManager endpointManager;
    private static NodeManager nodeManager;
    private static RuleManager ruleManager;
    private static LogManager logManager;
    private static FabricRegistryListener registryListener;
    private static SOAPHandler soapHandler;
    private static String root;
    private static boolean delete;
    private static boolean initJAXRPC = true;
    private static Context context;
    private static IRealm fabricRealm;
    private static boolean isSecure = false;
    private static boolean autoJoin = false;
    private static boolean initialized = false;

    /**
     * Product.startup() runs at most once, guarded by the initialized flag. The check and set are
     * synchronized, so two threads calling getServiceManager() at the same moment cannot both run
     * startup.
     */
    static final synchronized void initialize(){
        if (! initialized){
            Product.startup();
            initialized = true;
        }
    }

    /** Joins the fabric using the context from the command line */
    public static void join() throws Throwable {
        // A fresh empty Context means only the fabric system properties copied by
        // commandLineToContext end up in effect.
        join( new Context() );
    }

    /**
     * Joins the fabric using the given context, extended with the fabric
     * settings found in the system properties.
     */
    public static synchronized void join( Context context ) throws Throwable {
        //add context derived from command line
        JoinContext joinContext = new JoinContext();
        // System properties are copied into a separate JoinContext and added to the caller's
        // context. The caller's own entries stay in the context, and the command-line values are
        // layered in through addContext.
        commandLineToContext(joinContext);
        context.addContext(joinContext);

        // Stored before the registry and JAX-RPC setup, so code run during those steps can already
        // read it through getContext().
        Fabric.context = context;

        // The security registry is added before the FabricPlugin, so the plugin finds
        // "fabricSecurity" already registered when Product picks it up.
        initSecureRegistry();

        // A JAX-RPC init failure is logged inside initJAXRPC and not rethrown, so join still goes
        // on to add the plugin.
        if( initJAXRPC )
            initJAXRPC();

        Product.addPlugin( new FabricPlugin() );
    }

    /**
     * Returns the autoJoin mode.
     */
    public static boolean isAutoJoin() {
        return autoJoin;
    }

    /**
     * If set to true, then the system auto joins the fabric.
     */
    public static void setAutoJoin(boolean autoJoin) {
        Fabric.autoJoin = autoJoin;
    }

    // initialize the security registry
    private static void initSecureRegistry() {
        SecurityRegistry secureRegistry = new SecurityRegistry();
        secureRegistry.init();
        // Registered under "fabricSecurity" with priority 0. Calling join twice adds a second
        // SecurityRegistry instance.
        Registry.addRegistry( "fabricSecurity", secureRegistry, 0 );
    }

    private static void commandLineToContext(JoinContext joinContext) {
        //copy the fabric system properties given on the command line into the context

        //authentication info
        setFromSystem( joinContext, "fabric.password", "fabricPassword");
        setFromSystem( joinContext, "fabric.user", "fabricUser");
        setFromSystem( joinContext, "fabric.realm", "fabricRealm" );

        //server ssl
        setFromSystem( joinContext, "fabric.keyStore", "fabricKeyStore" );
        setFromSystem( joinContext, "fabric.keyStorePassword", "fabricKeyStorePassword" );
        setFromSystem( joinContext, "fabric.keyStoreType", "fabricKeyStoreType" );

        //client ssl
        setFromSystem( joinContext, "fabric.trustStore", "fabricTrustStore" );
        setFromSystem( joinContext, "fabric.trustStorePassword", "fabricTrustStorePassword" );
        setFromSystem( joinContext, "fabric.trustStoreType", "fabricTrustStoreType" );
        setFromSystem( joinContext, "fabric.secureTransport", "fabricSecureTransport" );
    }

    /**
     * Copies a system property into the context under a different key, for example "fabric.user"
     * becomes "fabricUser". An absent property leaves the context untouched, so it cannot clear an
     * existing value.
     */
    private static void setFromSystem( Context context, String key, String value ) {
        String systemValue = Context.getSystemProperty( key );
        if( systemValue == null )
            return;

        context.setProperty( value, systemValue );
    }

    /**
     * Returns whether the server is running in fabric secure mode.
     */
    public static boolean isSecure() {
        return isSecure;
    }

    /**
     * Sets the fabric security mode for the server. If set to true, then security constraints are
     * applied for every operation invoked on the fabric APIs.
     */
    public static void setSecure(boolean secure) {
        isSecure = secure;
    }

    /** Set the fabricRealm to be used for authenticating users */
    public static void setRealm( IRealm fabricRealm ) {
        Fabric.fabricRealm = fabricRealm;
    }


    /** Returns the fabricRealm for used for authenticating users */
    public static IRealm getRealm() {
        return fabricRealm;
    }

    /**
     * returns the context used to initialize fabric
     */
    public static Context getContext(){
        return context;
    }


    /**
     * sets the default no path (format is fabric://url&&&fabric://url)
     */
    public static void setNoPath( String defaultPath ) {
        NoPathRegistry registry = (NoPathRegistry)Registry.getRegistry( NOPATH_REGISTRY_NAME );

        if( registry == null )
            Registry.addRegistry( NOPATH_REGISTRY_NAME, new NoPathRegistry( defaultPath ), 1 );
        else
            registry.setDefaultPath( defaultPath );
    }


    /**
     * returns the SOAP handler
     */
    static public SOAPHandler getSOAPHandler() {
        return soapHandler;
    }


    /**
     * sets the SOAP handler
     */
    static public void setSOAPHandler( SOAPHandler soapHandler ) {
        Fabric.soapHandler = soapHandler;
    }


    /** return true if persistance is enabled */
    public static boolean hasPersistence() {
        // Persistence is on exactly when a root has been set. Setting the root back to null turns
        // it off.
        return root != null;
    }


    /** set the root to use for persistence */
    public static void setRoot( String root ) {
        Fabric.root = root;
    }


    /** returns the root to use for persistence */
    public static String getRoot() {
        return root;
    }

    /** set whether fabric items not found in persistence should be deleted
      from fabric or left in fabric untouched **/
    public static void setDelete( boolean delete ) {
        Fabric.delete = delete;
    }


    /** returns whether fabric items not found in persistence should be deleted
      from fabric or left in fabric untouched **/
    public static boolean isDelete() {
        return delete;
    }


    /** add the item with the specified key to the auto publish list */
    static public void autoPublish( String key ) {
        // Throws NullPointerException if setRegistryListener has not been called first.
        registryListener.autoPublish( key );
    }


    /** set the registry listener used to autopublish items into fabric */
    public static void setRegistryListener( FabricRegistryListener registryListener ) {
        Fabric.registryListener = registryListener;
    }


    /** set whether this vm is acting as the fabric Server */
    static public void setServer( boolean server ) {
        Fabric.server = server;
    }


    /** return true if in fabric client mode */
    static public boolean isClient() {
        // Always the inverse of isServer(). There is no third mode.
        return !server;
    }

    /** return true if in fabric's server mode */
    static public boolean isServer() {
        return server;
    }


    /** return true if the url asks for the monitor or failover quality of service
     */
    static public boolean needsFabricFunctionality( String url ) {
        // Only MONITOR and FAILOVER count here. BALANCE alone in the URL returns false.
        return HTTPUtil.hasParameter( url, MONITOR ) || HTTPUtil.hasParameter( url, FAILOVER );
    }


    /** return the serviceManager */
    static public ServiceManager getServiceManager(){
        // Only getServiceManager() triggers product startup. The other manager getters return
        // their fields as they stand, possibly null.
        initialize();
        return serviceManager;
    }

    /** set the service manager */
    static public void setServiceManager( ServiceManager serviceManager ) {
        Fabric.serviceManager = serviceManager;
    }

    /** resolve this system's service manager */
    static public IServiceManager bindServiceManager() {
        try {
            // The path is looked up from the local manager instance. A manager that is unset or
            // unregistered gives a null path, and the method then returns null.
            String path = Registry.getRegistryPath( serviceManager );
            if( path != null )
                return (IServiceManager)Registry.bind( path, serviceManagerClass==null ? serviceManagerClass=classForName("com.talrero.fabric.services.IServiceManager") : serviceManagerClass );
        } catch( RegistryException e ) {
        }
        return null;
    }
    static  Class serviceManagerClass;

    /** return the endpointManager */
    static public EndpointManager getEndpointManager(){
        return endpointManager;
    }


    /** set the endpoint manager */
    static public void setEndpointManager( EndpointManager endpointManager ) {
        Fabric.endpointManager = endpointManager;
    }


    /** resolve this system's endpoint manager */
    static public IEndpointManager bindEndpointManager() throws RegistryException {
        // Unlike the other bind methods, RegistryException reaches the caller here.
        String path = Registry.getRegistryPath( endpointManager );
        if( path != null )
            return (IEndpointManager)Registry.bind( path, endpointManagerClass==null ? endpointManagerClass=classForName("com.talrero.fabric.endpoints.IEndpointManager") : endpointManagerClass );
        return null;
    }
    static Class endpointManagerClass;


    /** return the nodeManager */
    static public NodeManager getNodeManager(){
        return nodeManager;
    }


    /** set the node manager */
    static public void setNodeManager( NodeManager nodeManager ) {
        Fabric.nodeManager = nodeManager;
    }


    /** resolve this system's node manager */
    static public INodeManager bindNodeManager() {
        try {
            String path = Registry.getRegistryPath( nodeManager );
            if( path != null )
                return (INodeManager)Registry.bind( path, nodeManagerClass==null ? nodeManagerClass=classForName("com.talrero.fabric.nodes.INodeManager") : nodeManagerClass );
        } catch( RegistryException e ) {
        }
        return null;
    }
    static Class nodeManagerClass;


    /** return the ruleManager */
    static public RuleManager getRuleManager(){
        return ruleManager;
    }


    /** set the rule manager */
    static public void setRuleManager( RuleManager ruleManager ) {
        Fabric.ruleManager = ruleManager;
    }


    /** resolve this system's rule manager */
    static public IRuleManager bindRuleManager() {
        try {
            String path = Registry.getRegistryPath( ruleManager );
            if( path != null )
                return (IRuleManager)Registry.bind( path, ruleManagerClass==null ? ruleManagerClass=classForName("com.talrero.fabric.rules.IRuleManager") : ruleManagerClass );
        } catch( RegistryException e ) {
        }
        return null;
    }
    static Class ruleManagerClass;


    /** return the logManager */
    static public LogManager getLogManager(){
        return logManager;
    }


    /** set the log manager */
    static public void setLogManager( LogManager logManager ) {
        Fabric.logManager = logManager;
    }


    /** resolve this system's log manager */
    static public ILogManager bindLogManager() {
        try {
            String path = Registry.getRegistryPath( logManager );
            if( path != null )
                return (ILogManager)Registry.bind( path, logManagerClass==null ? logManagerClass=classForName("com.talrero.fabric.logging.ILogManager") : logManagerClass );
        } catch( RegistryException e ) {
        }
        return null;
    }
    static Class logManagerClass;

    /**
     * This is an instance method that writes a static field, so it affects every later join()
     * call. It only takes effect if called before join().
     */
    public void setInitJAXRPC(boolean initJAXRPC) {
        this.initJAXRPC = initJAXRPC;
    }

    private static void initJAXRPC() {

        try {
            FabricServiceFactory.init();
        } catch( Throwable t ) {
            // The Log.isLogging check skips building the log call when exception events are not
            // enabled.
            if( Log.isLogging( ILoggingConstants.EXCEPTION_EVENT ) )
                Log.log( ILoggingConstants.EXCEPTION_EVENT, "initJAXRPC", t );
        }
    }
    
    // loads a class by name, rethrowing a missing class as NoClassDefFoundError
    static Class classForName( String name ) {
        try {
            return Class.forName( name );
        } catch( ClassNotFoundException e ) {
            // Turns the checked exception into an Error, so callers need no throws clause. A
            // missing interface class then fails at bind time as a linkage error.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
}
