package electric.util.product;

import com.talrero.soap.module.SOAPModuleHandlerFactory;
import com.talrero.soap.module.SOAPModuleReferenceFactory;

import electric.jaxrpc.handler.JAXRPCHandlerFactory;
import electric.jaxrpc.handler.JAXRPCReferenceFactory;
import electric.registry.Registry;
import electric.registry.local.LocalRegistry;
import electric.registry.wsdl.WSDLRegistry;
import electric.server.jms.JMS;
import electric.service.virtual.VirtualService;
import electric.soap.SOAPOptimizations;
import electric.soap.handlers.SOAPHandlerFactories;
import electric.soap.handlers.logging.SOAPLoggingHandlerFactory;
import electric.soap.jms.reference.SOAPToJMSFactory;
import electric.soap.local.handlers.service.ServiceHandlerFactory;
import electric.soap.http.reference.SOAPToHTTPFactory;
import electric.soap.local.reference.SOAPLocalTransportFactory;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.references.interceptor.InterceptorSOAPReferenceFactory;
import electric.util.classloader.ClassLoaders;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.xml.dom.DomUtils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * the start of the product. startup() reads the config document CONFIG_RESOURCE and runs
 * each IConfig that it names (<configurator>class</configurator>) on its root element.
 * startup() runs once; it may be re-entered from static initialisers while it runs.
 */
public final class Product implements ILoggingConstants
  {
  public static final String CONFIG_RESOURCE = "electric/config.xml";

  private static final ProductConfig productConfig = new ProductConfig( "electric", 1, 0, 0 );
  private static boolean started;

  /**
   * start the product, once.
   */
  public static void startup()
    {
    synchronized( Product.class )
      {
      if( started )
        return;

      started = true;
      }

    if( Log.isLogging( STARTUP_EVENT ) )
      Log.log( STARTUP_EVENT, getShortDescription() + " starting" );

    register();

    try
      {
      configure( readConfig() );
      }
    catch( Exception exception )
      {
      if( Log.isLogging( STARTUP_EVENT ) )
        Log.log( STARTUP_EVENT, "could not read " + CONFIG_RESOURCE, exception );
      }
    }

  /**
   * start the product as a server.
   */
  public static void startupAsServer()
    {
    startup();
    }

  public static ProductConfig getProductConfig()
    {
    return productConfig;
    }

  /**
   * @return the product's name and version
   */
  public static String getShortDescription()
    {
    ProductInfo info = productConfig.getProductInfo();
    return info.getName() + " " + info.getVersion();
    }

  /**
   * registers what no other part registers: the root registries, the handler factories of
   * every service's chain, the factories of the references to services (soap modules on both
   * sides), the loader of jms: urls, and the professional features as far as the licence allows.
   */
  private static void register()
    {
    Registry.addRegistry( "local", new LocalRegistry(), 5 );
    Registry.addRegistry( "wsdl", new WSDLRegistry(), 6 );
    SOAPHandlerFactories.addFactory( "logging", new SOAPLoggingHandlerFactory(), 1 );
    SOAPHandlerFactories.addFactory( "jaxrpc", new JAXRPCHandlerFactory(), 5 );
    SOAPHandlerFactories.addFactory( "modules", new SOAPModuleHandlerFactory(), 5 );
    SOAPHandlerFactories.addFactory( "service", new ServiceHandlerFactory(), 10 );
    SOAPReferenceFactories.addFactory( "interceptor", new InterceptorSOAPReferenceFactory(), 1 );
    SOAPReferenceFactories.addFactory( "jaxrpc", new JAXRPCReferenceFactory(), 5 );
    SOAPReferenceFactories.addFactory( "modules", new SOAPModuleReferenceFactory(), 5 );
    SOAPReferenceFactories.addFactory( "local", new SOAPLocalTransportFactory(), 10 );
    SOAPReferenceFactories.addFactory( "http", new SOAPToHTTPFactory(), 10 );
    SOAPReferenceFactories.addFactory( "jms", new SOAPToJMSFactory(), 10 );
    JMS.initialize();
    SOAPOptimizations.enable();
    VirtualService.enable();
    }

  // ********** config document **********

  private static Element readConfig()
    throws Exception
    {
    return DomUtils.parse( ClassLoaders.loadResource( CONFIG_RESOURCE ) ).getDocumentElement();
    }

  private static void configure( Element root )
    {
    NodeList configurators = root.getElementsByTagName( "configurator" );

    for( int i = 0; i < configurators.getLength(); i++ )
      {
      String className = configurators.item( i ).getTextContent().trim();

      try
        {
        ((IConfig) ClassLoaders.loadClass( className ).getDeclaredConstructor().newInstance()).config( root );
        }
      catch( Throwable throwable )
        {
        if( Log.isLogging( STARTUP_EVENT ) )
          Log.log( STARTUP_EVENT, "configuration by " + className + " failed", throwable );
        }
      }
    }
  }
