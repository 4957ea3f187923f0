/*
 * Plugs a distributed-services layer into the SOAP platform's product configuration in two stages.
 * configure runs at most once per class loader, guarded by a static flag, and sets up the client
 * side: security, balancing and logging config, then initClient's SOAP settings, the "fabric"
 * registry, reference and handler factories, stores and service manager, then discovery.
 * configureAsServer adds server-side config, then either calls initServer at once when servers
 * already run, or registers this object as an HTTP or web application listener so a later start
 * callback runs it. initServer, also guarded to run once, publishes handlers, creates, maps and
 * starts the managers, and seeds default rule and liveness data.
 */
package com.talrero.fabric.config;

import com.talrero.fabric.Fabric;
import com.talrero.fabric.IFabricConstants;
import com.talrero.fabric.endpoints.EndpointManager;
import com.talrero.fabric.endpoints.handler.MonitorSOAPHandlerFactory;
import com.talrero.fabric.endpoints.reference.MonitorSOAPReferenceFactory;
import com.talrero.fabric.intermediary.SOAPHandler;
import com.talrero.fabric.intermediary.WSDLHandler;
import com.talrero.fabric.intermediary.XDBHandler;
import com.talrero.fabric.logging.LogManager;
import com.talrero.fabric.nodes.NodeManager;
import com.talrero.fabric.registry.FabricRegistry;
import com.talrero.fabric.registry.FabricRegistryListener;
import com.talrero.fabric.rules.Rule;
import com.talrero.fabric.rules.RuleManager;
import com.talrero.fabric.rules.RuleManagerException;
import com.talrero.fabric.rules.interceptors.performance.MeasurePerformance;
import com.talrero.fabric.security.FabricSecurityUtils;
import com.talrero.fabric.security.realm.FabricRealm;
import com.talrero.fabric.security.ssl.TrustStores;
import com.talrero.fabric.services.ServiceManager;
import com.talrero.fabric.services.creation.ServiceCreator;
import com.talrero.fabric.services.factory.ObjectFactories;
import com.talrero.fabric.services.liveness.ServiceLiveness;
import com.talrero.fabric.services.reference.constraint.ConstraintSOAPReferenceFactory;
import com.talrero.fabric.services.selection.ServiceSelector;
import com.talrero.xdb.Data;
import com.talrero.xdb.IXDBService;
import com.talrero.xdb.Id;
import com.talrero.xdb.XDBException;
import com.talrero.xdb.client.XDBClient;
import com.talrero.xdb.persistence.file.FileXDBServerFactory;
import com.talrero.xdb.server.XDBServer;
import com.talrero.xdb.server.factory.LocalXDBServerFactory;
import com.talrero.xdb.server.factory.XDBServerFactory;
import com.talrero.xdb.store.memory.MemoryStoreFactory;

import electric.application.Applications;
import electric.application.web.IWebApplicationListener;
import electric.application.web.WebApplication;
import electric.glue.IGLUELoggingConstants;
import electric.glue.pro.config.ConsoleConfig;
import electric.net.socket.SocketServer;
import electric.net.socket.ssl.providers.SSLManagerFactories;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.security.IRealm;
import electric.server.Servers;
import electric.server.http.HTTP;
import electric.server.http.IHTTPListener;
import electric.service.reference.ReferenceFactories;
import electric.service.security.authentication.HttpAuthenticationFactory;
import electric.service.security.authorization.AuthorizationFactory;
import electric.servlet.Config;
import electric.servlet.HTTPContext;
import electric.soap.SOAPOptimizations;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.references.balance.BalanceSOAPReferenceFactory;
import electric.soap.references.rebind.RebindSOAPReferenceFactory;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.personality.dotnet.NETSOAPPersonality;
import electric.util.Context;
import electric.util.WrappedException;
import electric.util.exception.ExceptionUtil;
import electric.util.license.LicensingException;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.product.ProductConfig;
import electric.util.string.Strings;
import electric.webserver.WebServer;
import electric.webserver.WebServers;
import electric.xml.Element;
import electric.xml.config.LoggingConfig;

import java.io.IOException;
import java.security.KeyStore;

public final class FabricPlugin extends ProductConfig
	implements IHTTPListener, IWebApplicationListener, IFabricConstants, IGLUELoggingConstants {


	/**
	 * Passed both to the ProductConfig constructor and as the console module name in
	 * configureAsServer.
	 */
	private final static String FABRIC = "Fabric";
	/**
	 * These three version parts and the id are handed unchanged to the ProductConfig constructor.
	 */
	private final static int ID = 6;
	private final static int MAJOR = 1;
	private final static int MINOR = 0;
	private final static int PATCH = 1;
	
	/**
	 * Set only by executeLicenseConstraints; when true, internalUseCheck enforces its caller
	 * rules, initRegistry passes BINDING_ALLOWED_INTERFACES to the registry, and the console
	 * module gets weight 5.0 instead of 1.0.
	 */
	private static boolean internalUseOnly = false;

	/**
	 * Static, so the flag is shared by every instance; it is set before any work, so a configure
	 * that throws is not retried by later calls.
	 */
	private static boolean pluginConfigured = false;
	/**
	 * initServerCalled is set on entry to initServer while serverInitialized is set only after
	 * every step succeeds, so a failure partway leaves the first true and the second false.
	 */
	private static boolean initServerCalled = false;
	private static boolean serverInitialized = false;
	
	/**
	 * Set only by initSecureTransport when not hosted; while null, shutdownSecureTransport does
	 * nothing.
	 */
	private static HTTPContext secureContext;
	
	// only these ifaces can be called remotely, if run with internal only license
	private static String[] BINDING_ALLOWED_INTERFACES = new String[] {
		"electric.cluster.manager.IClusterManager",
		"electric.cluster.IClusteredApplication",
		"com.talrero.fabric.services.IServiceManager",
		"com.talrero.xdb.server.IXDBServer"
	};

	// used for internal use verification
	private String constructorCaller; // who called ctr
	/**
	 * Holds the first caller found outside Fabric.join frames, as found by initInternalUseProps;
	 * internalUseCheck matches it against known launcher class names.
	 */
	private String fabricInitCaller; // who called init of fabric jar
	

	/**
	 * Callers are captured here because internalUseCheck later needs who constructed the plugin,
	 * which is no longer on the stack when configure runs.
	 */
	public FabricPlugin() {
		super(FABRIC, ID, MAJOR, MINOR, PATCH);
		initInternalUseProps();
	}




	/**
	 * Returns true as soon as configure has been entered, even if that call then threw.
	 */
	public static boolean isConfigured() {
		return pluginConfigured;
	}
	

	/**
	 * ClientSecurityConfig runs before initClient, which reads FabricSecurityUtils.isSecure(), and
	 * DiscoveryConfig runs only after the registry and service manager exist.
	 */
	public synchronized void configure(Element config) throws Throwable {
		if (pluginConfigured) return;
		pluginConfigured = true;
		
		// The check runs after pluginConfigured is set, so if it throws, later configure calls
		// return at once without configuring anything.
		internalUseCheck();
		
		new ClientSecurityConfig().config(config);
		new BalancerFactoryConfig().config(config);
		new LoggingConfig().config(config);
		initClient();
		new DiscoveryConfig().config(config);	
	}



	/**
	 * Order matters: initRegistry registers the "fabric" registry and initServiceManager creates
	 * the manager, and initReferenceMappings needs both; the trust manager is installed only in
	 * secure mode.
	 */
	private static void initClient() throws Exception {
		if (FabricSecurityUtils.isSecure()) {
			Fabric.setSecure(true);
			initTrustManager();
		}

		initSOAPOptimizations();
		initSOAPPersonality();
		initRegistry();
		initSOAPReferenceFactories();
		initSOAPHandlerFactories();
		initObjectFactories();
		initStoreFactory();
		initServiceManager();
		initReferenceMappings();
	}




	/**
		Load a trust manager from the trust store.
	*/
	public static void initTrustManager() {		
		// Path resolution: the trust store name defaults to "FabricTrustStore", or to
		// fabricKeyStore when that is set, and fabricTrustStore overrides both; with only
		// fabricKeyStore=keys.jks set, keys.jks is loaded as the trust store.
		try {
			String keyStorePath = (String)Fabric.getContext().getStringProperty( "fabricKeyStore");
			String defaultTrustStore = "FabricTrustStore";
			if (keyStorePath != null) {
				defaultTrustStore = keyStorePath;
			}

			String trustStorePath = Fabric.getContext().getStringProperty("fabricTrustStore", defaultTrustStore);
			if (trustStorePath != null) {
				String trustStorePassword = Fabric.getContext().getStringProperty("fabricTrustStorePassword", "");
				String trustStoreType = Fabric.getContext().getStringProperty("fabricTrustStoreType", "JKS");

				// An empty password, including the "" default, is passed as null to the loader.
				if (trustStorePassword.length() == 0) {
					trustStorePassword = null;
				}

				KeyStore trustStore = null;

				try {
					trustStore = FabricSecurityUtils.loadKeyStoreResource(trustStorePath, trustStorePassword, trustStoreType);
					// The resolved path and password are written back into the context only after
					// a successful load.
					Fabric.getContext().setProperty("fabricTrustStore", trustStorePath);
					if (trustStorePassword != null) {
						Fabric.getContext().setProperty("fabricTrustStorePassword", trustStorePassword);
					}
				}
				catch (IOException ex) {
					// failed to load the trust store
				}

				// try use the key store as the trust store
				if (trustStore == null) {
					// On an IOException the key store path and password are used instead and
					// recorded as the trust store properties, overwriting what was there.
					keyStorePath = (String)Fabric.getContext().getStringProperty( "fabricKeyStore");
					String keyStorePassword = Fabric.getContext().getStringProperty("fabricKeyStorePassword");

					trustStore = FabricSecurityUtils.loadKeyStoreResource( keyStorePath, keyStorePassword, trustStoreType);

					Fabric.getContext().setProperty("fabricTrustStore", keyStorePath);
					Fabric.getContext().setProperty("fabricTrustStorePassword", keyStorePassword);
				}

				// A null trust manager result is simply not registered; any Throwable in this
				// method is only logged, so client setup carries on without a trust manager.
				Object trustManager = SSLManagerFactories.createTrustManager( trustStore, null);
				if (trustManager != null) {
					TrustStores.addTrustManager("fabricTrustManager", trustManager);
				}
			}
		} catch (Throwable ex) {
			if (Log.isLogging( ILoggingConstants.EXCEPTION_EVENT)) {
				Log.log(ILoggingConstants.EXCEPTION_EVENT, "initTrustManager", ex);
			}
	   }
	}




	/**
	 * Every optimization is switched off first, so type omission ends up the only one enabled
	 * here.
	 */
	private static void initSOAPOptimizations() {
		SOAPOptimizations.disableAllOptimizations();
		SOAPOptimizations.setTypeOmissionEnabled( true);
	}




	/**
	 * Sets the NETSOAPPersonality as the default for SOAP bindings created afterwards.
	 */
	private static void initSOAPPersonality() {
		SOAPBinding.setDefaultSOAPPersonality( new NETSOAPPersonality());
	}




	/**
	 * The noPath value combines the "failover" and "monitor" names registered in
	 * initSOAPReferenceFactories; the six interfaces below are mapped to security, each Class
	 * loaded on first use and cached in a static field.
	 */
	private static void initRegistry() {
		Fabric.setRegistryListener( new FabricRegistryListener());
		Fabric.autoPublish( "shared");
		Fabric.setNoPath("fabric://failover&monitor");

		// The registry receives the allow-list only under an internal license, and null otherwise.
		FabricRegistry registry = new FabricRegistry( internalUseOnly ? BINDING_ALLOWED_INTERFACES : null);

		// make registry require http authentication and authorization
		registry.mapInterfaceToSecurity( 
			iUDDIRegistryClass == null ? 
				(iUDDIRegistryClass = loadClass("com.talrero.fabric.services.registry.IUDDIRegistry")) :
				iUDDIRegistryClass
		);
		// Same lazy load-and-cache pattern as the call above, repeated for each remaining
		// interface.
		registry.mapInterfaceToSecurity( 
			iRuleManagerClass == null ? 
				(iRuleManagerClass = loadClass("com.talrero.fabric.rules.IRuleManager")) :
				iRuleManagerClass
		);
		registry.mapInterfaceToSecurity( 
			iEndpointManagerClass == null ? 
				(iEndpointManagerClass = loadClass("com.talrero.fabric.endpoints.IEndpointManager")) :
				iEndpointManagerClass
		);
		registry.mapInterfaceToSecurity( 
			iLogManagerClass == null ? 
				(iLogManagerClass = loadClass("com.talrero.fabric.logging.ILogManager")) :
				iLogManagerClass
		);
		registry.mapInterfaceToSecurity( 
			iNodeManagerClass == null ? 
				(iNodeManagerClass = loadClass("com.talrero.fabric.nodes.INodeManager")) :
				iNodeManagerClass
		);
		registry.mapInterfaceToSecurity( 
			iServiceManagerClass == null ? 
				(iServiceManagerClass = loadClass("com.talrero.fabric.services.IServiceManager")) :
				iServiceManagerClass
		);

		// register the fabric registry
		Registry.addRegistry( "fabric", registry, 2.0f);
	}




	/**
	 * Registers four reference factories under the names "failover", "balance", "monitor" and
	 * "constraint", each with its own weight.
	 */
	private static void initSOAPReferenceFactories() {
		SOAPReferenceFactories.addFactory( "failover", new RebindSOAPReferenceFactory(), 4.1f);
		SOAPReferenceFactories.addFactory( "balance", new BalanceSOAPReferenceFactory(), 4.2f);
		SOAPReferenceFactories.addFactory( "monitor", new MonitorSOAPReferenceFactory(), 4.3f);
		SOAPReferenceFactories.addFactory( "constraint", new ConstraintSOAPReferenceFactory(), 4.4f);
	}




	/**
	 * Registers the monitor handler factory under the same name as the monitor reference factory.
	 */
	private static void initSOAPHandlerFactories() {
		SOAPHandlerFactories.addFactory( "monitor", new MonitorSOAPHandlerFactory(), 2.1f);
	}




	private static void initObjectFactories() {
		// add xdb server factories
		ObjectFactories.addFactory( new XDBServerFactory());
	}




	/**
	 * In-memory storage is the default; initFileBasedPersistence may replace it on a server when
	 * an xdb root is known.
	 */
	private static void initStoreFactory() {
		XDBServer.setDefaultStoreFactory( new MemoryStoreFactory());
	}




	/**
	 * Creator and selector both hold the manager they serve, so they are attached before the
	 * manager is published through Fabric.
	 */
	private static void initServiceManager() throws RegistryException {
		ServiceManager serviceManager = new ServiceManager();
		serviceManager.setCreator( new ServiceCreator( serviceManager));
		serviceManager.setSelector( new ServiceSelector( serviceManager));
		Fabric.setServiceManager( serviceManager);		
	}




	/**
	 * The cast assumes initRegistry already registered a FabricRegistry under "fabric"; the
	 * service manager's reference must also exist, so this runs last in initClient.
	 */
	private static void initReferenceMappings() throws RegistryException {
		// get fabric registry
		FabricRegistry registry = (FabricRegistry)Registry.getRegistry( "fabric");
		

		// map service manager
		registry.mapInterfaceToReference( 
			iServiceManagerClass == null ? 
				(iServiceManagerClass = loadClass("com.talrero.fabric.services.IServiceManager")) :
				iServiceManagerClass,
			Fabric.getServiceManager().getReference()
		);
	}




	/**
	 * Not guarded by pluginConfigured, so each call re-runs the security, XDB, endpoint and
	 * liveness configs; only initServer is protected against repeats. A non-null application must
	 * be a WebApplication or the cast throws.
	 */
	public void configureAsServer(
		Element config,
		Object application)
		throws Throwable
	{
		internalUseCheck();
		
		// config fabric security
		new FabricSecurityConfig().config( config);

		// Authentication and authorization reference factories are added only for a secure server.
		if (FabricSecurityUtils.isSecureServer()) {
			// enable http authentication and authorization on references
			ReferenceFactories.addFactory( new HttpAuthenticationFactory());
			ReferenceFactories.addFactory( new AuthorizationFactory());
		}

		// Add Fabric to Glue console.
		ConsoleConfig.addConsoleModule( FABRIC, internalUseOnly ? 5.0f : 1.0f);

		// config xdb
		(new XDBConfig()).config( config);

		// config endpoints
		(new EndpointsConfig()).config( config);

		// config services liveness
		(new LivenessConfig()).config( config);

		// servers already started?
		if (Servers.getServers().length > 0) {
			// Servers already running means no start callback will arrive, so initialization
			// happens immediately.
			initServer(null);
		}
		else {
			// wait for the servers to be started first
			if (application == null) {
				// With no application, the global HTTP listener list is used and
				// startedSOAPHTTPServer triggers initServer.
				HTTP.addListener( this);
			}
			else {
				((WebApplication)application).addListener( this);
			}
		}
	}
	
	
	/**
	 * initRegistry, configureAsServer and internalUseCheck read the flag when they run, so its
	 * value at those moments decides their behaviour.
	 */
	public void executeLicenseConstraints() {
		internalUseOnly = getProductInfo().getLicenseInfo().isInternalLicense();
	}

	
	/**
	 * Order matters: createManagers must precede initInterfaceMappings, which reads the managers'
	 * references; the file store factory is installed before startManagers; initRules needs a
	 * started rule manager; liveness seeding comes last.
	 */
	private static synchronized void initServer( HTTPContext context) throws Exception {
		if (initServerCalled) return;
		initServerCalled = true;
			
		if (FabricSecurityUtils.isSecureServer()) {
			initSecureTransport();
		}
			
		Fabric.setServer( true);
		
		initWSDLServlet();
		initSOAPHandler();
		createManagers();
		initInterfaceMappings();
		initFileBasedPersistence();
		startManagers();
		initRules();
		initServiceLiveness();
		
		serverInitialized = true;
	}
	

	/**
	 * True only after every step of initServer completed.
	 */
	public static boolean isServerInitialized() {
		return serverInitialized;
	}

	
	private synchronized void destroyServer() {
	}
	
	
	public static void initWSDLServlet() {
		// configure fabric xdb wsdl servlet
		Config config = new Config( "fabric-wsdl", new WSDLHandler());
		WebServer[] webServers = WebServers.getWebServers();
		for (int i=0; i<webServers.length; i++) {
			if (FabricSecurityUtils.isSecure() && !webServers[i].getXURL().getProtocol().equals("https"))
				continue;

			HTTPContext[] contexts = webServers[i].getAllContexts();
			for (int j=0; j<contexts.length; j++) {
				contexts[j].addConfig( "/wsdl/*", config);
			}
		}
	}




	private static void initDataServlet() {
		// configure fabric xdb data servlet
		Config config = new Config( "fabric-xdb", new XDBHandler());
		WebServer[] webServers = WebServers.getWebServers();
		for (int i=0; i<webServers.length; i++) {
			HTTPContext[] contexts = webServers[i].getAllContexts();
			for (int j=0; j<contexts.length; j++) {
				contexts[j].addConfig( "/data/*", config);
			}
		}
	}




	/**
	 * The handler is both published at "/fabric/soap" and stored in Fabric so other code can reach
	 * the same instance.
	 */
	public static void initSOAPHandler() throws RegistryException {
		// publish soap handler
		SOAPHandler soapHandler = new SOAPHandler();
		Registry.publish( "/fabric/soap", soapHandler);

		// make soap handler available via fabric
		Fabric.setSOAPHandler( soapHandler);
	}




	/**
	 * Managers are only constructed here; startManagers starts them later.
	 */
	private static void createManagers() throws RegistryException {
		// make managers available via fabric
		Fabric.setEndpointManager( new EndpointManager());
		Fabric.setNodeManager( new NodeManager());
		Fabric.setRuleManager( new RuleManager());
		Fabric.setLogManager( new LogManager());
	}




	/**
	 * Looks up the "fabric" registry by name and maps the endpoint, node, rule and log manager
	 * interfaces to their managers' references.
	 */
	private static void initInterfaceMappings() throws RegistryException {
		// get fabric registry
		FabricRegistry registry = (FabricRegistry)Registry.getRegistry( "fabric");

		// map endpoint manager
		registry.mapInterfaceToReference( 
			iEndpointManagerClass == null ? 
				(iEndpointManagerClass = loadClass("com.talrero.fabric.endpoints.IEndpointManager")) :
				iEndpointManagerClass,
			Fabric.getEndpointManager().getReference());

		// map node manager
		registry.mapInterfaceToReference( 
			iNodeManagerClass == null ? 
				(iNodeManagerClass = loadClass("com.talrero.fabric.nodes.INodeManager")) :
				iNodeManagerClass,
			Fabric.getNodeManager().getReference());

		// map rule manager
		registry.mapInterfaceToReference( 
			iRuleManagerClass == null ? 
				(iRuleManagerClass = loadClass("com.talrero.fabric.rules.IRuleManager")) :
				iRuleManagerClass,
			Fabric.getRuleManager().getReference());

		// map log manager
		registry.mapInterfaceToReference( 
			iLogManagerClass == null ? 
				(iLogManagerClass = loadClass("com.talrero.fabric.logging.ILogManager")) :
				iLogManagerClass,
			Fabric.getLogManager().getReference());		
	}




	/**
	 * The xdb.root system property, when set, overrides Fabric's root; a root already set on
	 * Fabric also enables file persistence. xdb.delete defaults to false, so with xdb.root=/data
	 * and no xdb.delete, files are restored with delete=false.
	 */
	private static void initFileBasedPersistence() {
		// retrieve root xdb directory
		String root = Context.getSystemProperty("xdb.root");
		if (root != null) {
			String delete = Context.getSystemProperty("xdb.delete", "false");
			Fabric.setRoot(root);
			Fabric.setDelete(Strings.getBoolean(delete, false));
		}

		if (Fabric.getRoot() != null) {
			// retrieve delete flag
			String delete = Context.getSystemProperty("xdb.delete", "false");
			Fabric.setDelete(Strings.getBoolean(delete, false));

			if (Log.isLogging( ILoggingConstants.STARTUP_EVENT)) {
				Log.log( ILoggingConstants.STARTUP_EVENT,
					 "restore xdb servers, root=" + Fabric.getRoot() + ", delete=" + Fabric.isDelete());
			}

			// The same file factory replaces both the local server factory and the memory store
			// set by initStoreFactory.
			FileXDBServerFactory factory = new FileXDBServerFactory( Fabric.getRoot(), Fabric.isDelete());
			LocalXDBServerFactory.setFactory( factory);
			XDBServer.setDefaultStoreFactory( factory);
		}
	}




	/**
	 * The service manager is started first, then the node, endpoint, rule and log managers in that
	 * order.
	 */
	private static void startManagers() throws Exception {
		Fabric.getServiceManager().start();
		Fabric.getNodeManager().start();
		Fabric.getEndpointManager().start();
		Fabric.getRuleManager().start();
		Fabric.getLogManager().start();
	}




	/**
	 * Registers a rule named "performance" with the argument "*" and a MeasurePerformance
	 * interceptor.
	 */
	private static void initRules() throws RuleManagerException {
		// create default rules
		Rule rule = new Rule( "performance", "*", 1.0f, new MeasurePerformance());
		Fabric.getRuleManager().addRule( rule);
	}




	private static void initServiceLiveness() {
		// create liveness data, if necessary
		IXDBService xdbService = new XDBClient( "services");
		try {
			if (xdbService.getDataForKey( "liveness") == null) {
				// Liveness data is created only when it is missing, so restored data is kept.
				// An XDBException stops server initialisation.
				xdbService.addData( new Data( new Id( "liveness", 1000L), new ServiceLiveness()));
			}
		}
		catch( XDBException ex) {
			// Unchecked wrapping lets the failure leave initServer without a throws clause for it;
			// serverInitialized stays false.
			throw new WrappedException( ex);
		}
	}




	/**
	 * The web server and socket server are taken before the context shuts down; web server errors
	 * are ignored so the socket server is still shut down. secureContext is not cleared, so a
	 * second call repeats the shutdown.
	 */
	public static void shutdownSecureTransport() {
		if (secureContext != null) {
			WebServer webServer = secureContext.getWebServer();
			SocketServer socketServer = webServer.getSocketServer();

		   	secureContext.shutdown();
	
			try {
				webServer.shutdown();
			}	       
			catch (Exception e) {}

			socketServer.shutdown();
		}
	}
	

	/**
	 * fabricPassword goes to a FabricRealm if that is the realm type, and also serves as the
	 * default key store password.
	 */
	public static void initSecureTransport() throws Exception {
		String password = Fabric.getContext().getStringProperty( "fabricPassword");

		// hook up the realm to the registry
		ConsoleConfig.setRegistryPath( FabricSecurityUtils.getSecureRegistryRoot());
		IRealm realm = Fabric.getRealm();
		if (realm instanceof FabricRealm) {
			((FabricRealm)realm).setFabricPassword( password);
		}

		// start up secure transport if necessary
		if (!Applications.isHosted()) {
			// determine secure url
			String uri = (String)Fabric.getContext().getStringProperty( "fabricSecureTransport");
			// Port 0 lets the operating system pick a free port; the actual URL is read back
			// afterwards for the console.
			if (uri == null) {
				uri = "https://localhost:0";
			}

			// create key manager
			String keyStorePassword = Fabric.getContext().getStringProperty( "fabricKeyStorePassword", password);
			Object keyManager = SSLManagerFactories.createKeyManager( 
				FabricSecurityUtils.loadKeyStoreResource( 
					Fabric.getContext().getStringProperty( "fabricKeyStore"),
					keyStorePassword,
					Fabric.getContext().getStringProperty("fabricKeyStoreType", "JKS")),
				keyStorePassword,
				null
			);

			// start up the secure transport
			Context props = new Context();
			props.setProperty( "keyManager", keyManager);
			props.setProperty( "registryRoot", FabricSecurityUtils.getSecureRegistryRoot());
			HTTPContext httpContext = HTTP.startup( uri, props);
			// Every path of the secure transport is guarded and checked against Fabric's realm.
			httpContext.addGuard("/*");
			httpContext.setRealm( Fabric.getRealm());
			secureContext = httpContext;

			// console transport on glue console
			ConsoleConfig.setConsoleTransport( httpContext.getWebServer().getXURL().toString());
		}
	}


	/**
	 * Exceptions are only logged here, so a failed server start does not propagate to the caller.
	 */
	public void startedServers() {
		// initialize the server
		try {
			initServer( null);
		}	   
		catch (Exception ex) {
			if (Log.isLogging( ILoggingConstants.EXCEPTION_EVENT)) {
				Log.log(ILoggingConstants.EXCEPTION_EVENT, "FabricPlugin.startedServers()", ex);
			}
		}
	}




	public void stoppedServers() {
	}
	
	
  
	/**
	 * Unlike startedServers, failures here are logged and rethrown wrapped as unchecked.
	 */
	public void startedSOAPHTTPServer( HTTPContext context) {
		// initialize the server
		try {
			initServer( context);
		}	   
		catch (Exception ex) {
			if (Log.isLogging( ILoggingConstants.ERROR_EVENT)) {
				Log.log( ILoggingConstants.ERROR_EVENT, ex);
			}
		throw new WrappedException(ex);
		}
	}



	/**
	 * The secure transport is shut down only when the web server list holds exactly one entry at
	 * callback time.
	 */
	public void stoppedSOAPHTTPServer( String webServerName) {
		// shutdown secure transport?
		if (WebServers.getWebServers().length == 1) {
			shutdownSecureTransport();
		}
	}


	/**
	 * Passes only when all four hold: the constructor caller contains Fabric's class name, the
	 * init caller contains one of five listed launcher names, Product is found on the stack, and
	 * this class's stack position is at most two beyond Product's, e.g. Product at 5 and plugin at
	 * 7 passes, but at 8 fails.
	 */
	private void internalUseCheck() {
		if (!internalUseOnly) return;

		// allowed only if the plugin was created by Fabric,
		// Fabric was initialized by cluster tools or the enterprise config,
		// and the plugin is called closely from Product;
		// throws exception otherwise
		int fpPos = ExceptionUtil.getStackTracePos(this.getClass().getName());
		// Both positions come from the current stack; a -1 for Product fails the check outright.
		int productPos = ExceptionUtil.getStackTracePos(
			(productClass == null ? 
				(productClass = loadClass("electric.util.product.Product")) :
				productClass).getName());
		if (constructorCaller.indexOf(
				(fabricClass == null ? 
					(fabricClass = loadClass("com.talrero.fabric.Fabric")) :
					fabricClass).getName()
				) != -1 &&
			(
				fabricInitCaller.indexOf("electric.cluster.tools.Master") != -1 ||
				fabricInitCaller.indexOf("electric.cluster.tools.Slave") != -1 ||
				fabricInitCaller.indexOf("electric.cluster.tools.Dispatcher") != -1 ||
				fabricInitCaller.indexOf("electric.cluster.dispatcher.DispatcherServlet") != -1 ||
				fabricInitCaller.indexOf("electric.glue.enterprise.config.Config") != -1
			) &&
			productPos != -1 &&
			fpPos - productPos <= 2
		) return; // all ok
		
		throw new LicensingException("Fabric license is reserved only for the internal use");
	}
	
	
	/**
	 * Position 1 relative to the constructor gives the constructing class; the loop then steps
	 * outward from position 2 and skips every frame containing Fabric.join, so nested join calls
	 * are passed over and the first other caller is kept.
	 */
	private void initInternalUseProps() {
		constructorCaller = 
			ExceptionUtil.getClassInPos(
				getClass().getName() + ".<init>",
				1);
		String fabricJoinMethod = (fabricClass == null ? 
			(fabricClass = loadClass("com.talrero.fabric.Fabric")) :
			fabricClass).getName() + ".join";
		String callerMethod = (fabricPluginClass == null ? 
			(fabricPluginClass = loadClass("com.talrero.fabric.config.FabricPlugin")) :
			fabricPluginClass).getName() + ".initInternalUseProps";
		int callerPos = 2;
		do {
			fabricInitCaller = 
				ExceptionUtil.getClassInPos(
					callerMethod,
					callerPos++);
		} while (fabricInitCaller.indexOf(fabricJoinMethod) != -1);
	}
	
	
	/**
	 * Lazily filled by loadClass on first use and shared by all instances and methods.
	 */
	static Class iUDDIRegistryClass;	
	static Class iRuleManagerClass;	
	static Class iEndpointManagerClass;	
	static Class iLogManagerClass;	
	static Class iNodeManagerClass;	
	static Class iServiceManagerClass;	
	static Class productClass;
	static Class fabricClass;
	static Class fabricPluginClass;	
	
	
	/**
	 * Converts ClassNotFoundException into an Error, so callers need no throws clause and handlers
	 * catching only Exception, such as startedServers, do not catch it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
