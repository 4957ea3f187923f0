/*
 * Publishes itself as a document-style service under "/fabric/serviceManager" and, on start(),
 * registers its own WSDL in the UDDI registry taken from a UDDIRegistryProxy. Most public methods
 * forward to that registry and turn any failure into ServiceManagerException, logging some of
 * them. Lookups pass a ServiceInfo as a constraint; when the constraint carries online=true,
 * results are filtered by each entry's online flag and by recent network failures recorded in
 * NetLog. selectService hands the selector the SOAP URLs of online service managers, cached for
 * ten seconds, while createService delegates to the creator; both must be set before use.
 */
package com.talrero.fabric.services;

import com.talrero.fabric.Fabric;
import com.talrero.fabric.IFabricConstants;
import com.talrero.fabric.services.registry.IUDDIRegistry;
import com.talrero.fabric.services.registry.UDDIRegistryException;
import com.talrero.fabric.services.registry.UDDIRegistryInfo;
import com.talrero.fabric.services.registry.UDDIRegistryProxy;
import com.talrero.fabric.services.util.ServiceInfoUtil;
import com.talrero.xdb.IXDBConstants;

import electric.glue.IGLUELoggingConstants;
import electric.glue.context.ServiceContext;
import electric.net.event.NetEvent;
import electric.net.event.NetLog;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.liveness.ILivenessService;
import electric.util.log.ILoggingConstants;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.wsdl.WSDLException;
import electric.wsdl.util.SignatureGenerator;
import electric.xml.ParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Vector;

import javax.net.ssl.SSLException;

public class ServiceManager 
    implements IServiceManager 
             , ILivenessService
             , IFabricConstants
             , IXDBConstants
             , IGLUELoggingConstants 
{
    /**
     * Lifetime of the intermediary cache in milliseconds (10,000 ms).
     */
    private static final long THRESHOLD = 10 * 1000;
    private IReference reference;
    private IUDDIRegistry registry;
    /**
     * Interface signature of IServiceManager; getOnlineServiceManagers matches other managers in
     * the registry by it.
     */
    private String signature;
    private String wsdlURL;
    private UDDIRegistryProxy proxy = new UDDIRegistryProxy();
    private IServiceCreator creator;
    private IServiceSelector selector;
    /**
     * Parsed SOAP URLs of online service managers, rebuilt by getIntermediaries after THRESHOLD
     * has passed.
     */
    private XURL[] intermediariesCache;
    private long timeOfLastIntermediaryCheck;

    
    /**
     * Publishing here makes the object reachable under the registry path before start() registers
     * its WSDL in UDDI, since start() derives the WSDL URL from that published path.
     */
    public ServiceManager()
        throws RegistryException {
        registry = proxy.getIUDDIRegistry();
        // The class literal is resolved lazily through classForName and kept in a static field for
        // the later uses below.
        signature = SignatureGenerator
            .getInterfaceSignature(serviceManagerClass == null ? (serviceManagerClass = classForName("com.talrero.fabric.services.IServiceManager")) : serviceManagerClass);
        ServiceContext context = new ServiceContext();
        context.setDocumentStyle();
        Class[] interfaces = new Class[] {
            serviceManagerClass == null ? (serviceManagerClass = classForName("com.talrero.fabric.services.IServiceManager")) : serviceManagerClass, 
            livenessServiceClass == null ? (livenessServiceClass = classForName("electric.util.liveness.ILivenessService")) : livenessServiceClass};
        Registry.publish("/fabric/serviceManager", this, interfaces, context);
    }

    
    public void setSelector(IServiceSelector selector) {
        this.selector = selector;
    }


    public IServiceSelector getSelector() {
        return selector;
    }

    
    public void setCreator(IServiceCreator creator) {
        this.creator = creator;
    }


    public IServiceCreator getCreator() {
        return creator;
    }

    
    public String getWSDLURL() {
        return wsdlURL;
    }


    public IUDDIRegistry getRegistry() {
        return registry;
    }


    public UDDIRegistryInfo getRegistryInfo() {
        return proxy.getRegistryInfo();
    }


    /**
     * Builds the client reference once and returns the same one afterwards.
     */
    synchronized public IReference getReference()
        throws RegistryException {
        if (reference != null) return reference;
        Context context = new Context();
        reference = Registry
            .getReference(Registry.getRegistryPath(this), serviceManagerClass == null ? (serviceManagerClass = classForName("com.talrero.fabric.services.IServiceManager")) : serviceManagerClass, context);
        return reference;
    }

    
    public void start() 
        throws ServiceManagerException {
        // If the published path is ".../fabric/serviceManager", this gives
        // ".../fabric/serviceManager.wsdl", which the ServiceInfo constructor below loads.
        wsdlURL = Registry.getPath(this) + ".wsdl";
        try {
            // The checked exceptions of this constructor are each wrapped below; a
            // ServiceManagerException from publishUsingInfo is rethrown as is, not wrapped twice.
            ServiceInfo serviceInfo = new ServiceInfo(wsdlURL);
            serviceInfo.setDescription("fabric service manager");
            serviceInfo.addMetadata("inFabricServer", "true");
            serviceInfo.addMetadata("systemService", "true");
            String endpoint = Registry.getPath(Fabric.getSOAPHandler());
            // The 19 characters removed are the length of "serviceManager.wsdl", so
            // ".../fabric/serviceManager.wsdl" becomes ".../fabric/soap".
            if ( endpoint == null ) {
                // replace the trailing "serviceManager.wsdl" with "soap"
                endpoint =  wsdlURL.substring(0, wsdlURL.length() - 19) + "soap" ;
            }
            // getIntermediaryURLs later reads this "soap" key from every online manager, so it
            // must hold the SOAP endpoint.
            serviceInfo.addMetadata("soap", endpoint);
            publishUsingInfo(serviceInfo);
        } catch (ParseException exception) {
            throw new ServiceManagerException(exception);
        } catch (RegistryException exception) {
            throw new ServiceManagerException(exception);
        } catch (WSDLException exception) {
            throw new ServiceManagerException(exception);
        } catch (IOException exception) {
            throw new ServiceManagerException(exception);
        } catch (ServiceManagerException exception) {
            throw exception;
        }
    }


    /**
     * Endpoint and signatures are derived again with the Fabric context before publishing, so a
     * ServiceInfo built with its own context is refreshed.
     */
    public void publishUsingInfo(ServiceInfo serviceInfo) 
        throws ServiceManagerException {
        try {
            ServiceInfoUtil.initEndpoint(serviceInfo, Fabric.getContext());
            ServiceInfoUtil.initSignatures(serviceInfo, Fabric.getContext());
            registry.publish(serviceInfo);
        } catch (Exception exception) {
            if (Log.isLogging(ILoggingConstants.EXCEPTION_EVENT)) {
                Log.logException("exception publishing service info\n" +
                                 serviceInfo + "\n", exception);
            }
            throw new ServiceManagerException(exception);
        }
    }


    public void publishUsingWSDL(String wsdlURL)
        throws ServiceManagerException {
        try {
            // Normalizing through XURL makes the stored URL match what getServiceInfoForWSDL and
            // unpublishUsingWSDL look up; a malformed URL ends in a wrapped exception.
            publishUsingInfo(new ServiceInfo(new XURL(wsdlURL).toString()));
        } catch (ServiceManagerException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
    }


    public void unpublishUsingWSDL(String wsdlURL)
        throws ServiceManagerException {
        try {
            // The URL is normalized the same way as on publish so the registry can match it.
            registry.unpublishWSDL(new XURL(wsdlURL).toString());
        } catch (Exception exception) {
            if (Log.isLogging(ILoggingConstants.EXCEPTION_EVENT)) {
                Log.logException("exception unpublishing wsdl at" +
                                 wsdlURL, exception);
            }
            throw new ServiceManagerException(exception);
        }
    }


    public void unpublishUsingServiceKey(String serviceKey)
        throws ServiceManagerException {
        try {
            // This exception is thrown inside the try, so the catch below logs it and wraps it in
            // a further ServiceManagerException.
            if (serviceKey == null) throw new ServiceManagerException("Cannot unpublish null serviceKeys.");
            registry.unpublishService(serviceKey);
        } catch (Exception exception) {
            if (Log.isLogging(ILoggingConstants.EXCEPTION_EVENT)) {
                Log.logException("exception unpublishing service with key " + serviceKey, exception);
            }
            throw new ServiceManagerException(exception);
        }
    }


    public ServiceInfo getServiceInfoForServiceKey(String serviceKey)
        throws ServiceManagerException {
        ServiceInfo constraint = new ServiceInfo();
        constraint.setServiceKey(serviceKey);
        ServiceInfo[] serviceInfos = getServiceInfoForConstraint(constraint);
        // Only the first match is returned; with several matches the registry's order decides
        // which one.
        if (serviceInfos == null || serviceInfos.length < 1) return null;
        else return serviceInfos[0];
    }
    
    
    public ServiceInfo getServiceInfoForWSDL(String wsdlURL)
        throws ServiceManagerException {
        try {
            ServiceInfo constraint = new ServiceInfo();
            constraint.setWSDLURL(new XURL(wsdlURL).toString());
            ServiceInfo[] serviceInfos = getServiceInfoForConstraint(constraint);
            return serviceInfos.length == 0 ? null : serviceInfos[0];
        } catch (ServiceManagerException exception) {
            throw exception;
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
    }


    public int getServiceCount() throws ServiceManagerException {
        try {
            return registry.getServiceCount();
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
    }

    
    public ServiceInfo[] getAllServiceInfo() 
        throws ServiceManagerException {
        try {
            return registry.getAllServiceInfo();
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
    }


    /**
     * Online filtering is not forced here, but a path carrying service.online=true still sets that
     * key and so triggers it in getServiceInfoForConstraint.
     */
    public ServiceInfo[] getServiceInfoForPath(String path)
        throws ServiceManagerException {
        ServiceInfo constraint = getConstraint(path, false);
        return getServiceInfoForConstraint(constraint);
    }

    
    public ServiceInfo[] getServiceInfoForConstraint(ServiceInfo constraint)
        throws ServiceManagerException {
        try {
            ServiceInfo[] serviceInfos = registry.getServiceInfoForConstraint(constraint);
            String online = constraint.getMetadata("online");
            // Filtering happens only when the constraint's "online" value reads as true; a missing
            // value counts as false here.
            if (Strings.getBoolean(online, false)) {
                serviceInfos = getOnline(serviceInfos);
            }
            return serviceInfos;
        } catch (Exception exception) {
            if (Log.isLogging(ILoggingConstants.EXCEPTION_EVENT)) {
                Log.logException("could not get service infos for constraint\n" +
                                 constraint + "\n", exception);
            }
            throw new ServiceManagerException(exception);
        }
    }
    

    /**
     * Setting online=true makes getServiceInfoForConstraint drop managers that are flagged offline
     * or recently unreachable.
     */
    public ServiceInfo[] getOnlineServiceManagers() 
        throws ServiceManagerException {
        ServiceInfo constraint = new ServiceInfo();
        constraint.setInterfaceSignature(signature);
        constraint.addMetadata("online", "true");
        return getServiceInfoForConstraint(constraint);
    }

    
    public String[] getIntermediaryURLs()
        throws ServiceManagerException {
        ServiceInfo[] serviceInfos = getOnlineServiceManagers();
        String[] urls = new String[serviceInfos.length];
        for (int i = 0; i < serviceInfos.length; i++)
            urls[i] = serviceInfos[i].getMetadata("soap");
        return urls;
    }

    
    public String getInquiryURL()
        throws ServiceManagerException {
        try {
            return registry.getInquiryURL();
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
    }


    public String getPublicationURL()
        throws ServiceManagerException {
        try {
            return registry.getPublicationURL();
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
    }


    public ServiceInfo createService(String path)
        throws ServiceManagerException {
        return creator.createService(path);
    }


    public ServicePath selectService(String path)
        throws ServiceManagerException {
        // Throws NullPointerException unless setSelector was called first; the same holds for
        // setCreator before createService.
        return selector.selectService(path, getIntermediaries());
    }


    /**
     * Only parameters whose names start with "service." are used; SERVICE_PREFIX_LENGTH is cut
     * from the front of the name to form the metadata key. A "wsdl" key goes through setWSDLURL
     * for URL normalization, a value equal to the empty string becomes a bare key, and any other
     * value is stored as text.
     */
    public ServiceInfo getConstraint(String path, boolean mustBeOnline)
        throws ServiceManagerException {
        ServiceInfo constraint = new ServiceInfo();
        if (mustBeOnline) constraint.addMetadata("online", "true");
        Context parameters = null;
        try {
            parameters = HTTPUtil.getParametersAsContext(path);
        } catch (Exception exception) {
            throw new ServiceManagerException(exception);
        }
        Enumeration propertyNames = parameters.getPropertyNames();
        while (propertyNames.hasMoreElements()) {
            String property = (String)propertyNames.nextElement();
            if (!property.startsWith("service.")) continue;
            String value = property.substring(SERVICE_PREFIX_LENGTH);
            Enumeration propertyValues = parameters.getProperties(property);
            while (propertyValues.hasMoreElements()) {
                Object propertyValue = propertyValues.nextElement();
                if (value.equals("wsdl")) {
                    constraint.setWSDLURL(propertyValue.toString());
                } else if (propertyValue.equals("")) {
                    constraint.addMetadata(value);
                } else constraint.addMetadata(value, 
                                              propertyValue.toString());
            }
        }
        return constraint;
    }


    /**
     * An entry is kept if it is flagged online and its endpoint has no NetLog event, or its event
     * predates "since", or the event is an SSL failure. For example, with since 1000, an event at
     * 900 keeps the entry and clears the endpoint's events, while a non-SSL failure at 1200 drops
     * it and leaves the events in place.
     */
    private ServiceInfo[] getOnline(ServiceInfo[] serviceInfos) {
        Vector selected = new Vector();
        for (int i = 0; i < serviceInfos.length; i++) {
            ServiceInfo serviceInfo = serviceInfos[i];
            if (!serviceInfo.isOnline()) continue;
            XURL endpoint = XURL.valueOfOrNull(serviceInfo.getEndpoint());
            NetEvent event = NetLog.getEvent(endpoint);
            if (event == null) {
                selected.addElement(serviceInfo);
            } else if (event.getTime() < serviceInfo.getSince() || isAcceptablePingEvent(event)) {
                selected.addElement(serviceInfo);
                NetLog.removeEvents(endpoint);
            }
        }
        ServiceInfo[] results = new ServiceInfo[selected.size()];
        selected.copyInto(results);
        return results;
    }
    

    /**
     * Only an SSLException, either direct or as the detail of a RemoteException, counts as
     * acceptable; an event with no exception returns false, so it drops the service unless it is
     * older than "since".
     */
    private boolean isAcceptablePingEvent(NetEvent event) {
        Exception exception = event.getException();
        if ( exception == null )
            return false;

        if ( exception instanceof SSLException ) 
            return true;
        
        if ( exception instanceof RemoteException ) {
            RemoteException remoteException = (RemoteException)exception;
            if ( remoteException.detail != null && remoteException.detail instanceof SSLException )
                return true;
        }
        
        return false;
    }


    /**
     * With a cache built at time 0, a call at 9,999 ms returns it and one at 10,000 ms rebuilds
     * it.
     */
    synchronized private XURL[] getIntermediaries()
        throws ServiceManagerException {
        if (intermediariesCache != null &&
            System.currentTimeMillis() - timeOfLastIntermediaryCheck < THRESHOLD) {
            return intermediariesCache;
        }

        // The time is stored before the lookup, so if getIntermediaryURLs throws, the earlier
        // cache, if any, is still served until THRESHOLD has passed again.
        timeOfLastIntermediaryCheck = System.currentTimeMillis();

        String[] intermediaries = getIntermediaryURLs();
        intermediariesCache = new XURL[intermediaries.length];
        for (int i = 0; i < intermediaries.length; i++) {
            try {
                // A URL that fails to parse leaves a null slot in the array handed to the
                // selector.
                intermediariesCache[i] = new XURL(intermediaries[i]);
            } catch (MalformedURLException exception) {
            }
        }

        return intermediariesCache;
    }


    public void addRegistryURL( String wsdlURL ) 
        throws ServiceManagerException {
        try {
            registry.addRegistryURL( wsdlURL ) ;
        }
        catch ( UDDIRegistryException e ) {
            throw new ServiceManagerException( e );
        }
    }

    
    public String getRegistryURL()
        throws ServiceManagerException {
        try {
            return registry.getURL();
        }
        catch ( UDDIRegistryException e ) {
            throw new ServiceManagerException( e );
        }
    }


    /**
     * The body is empty: a call that returns normally is the whole answer to a liveness check.
     */
    public void livenessPing() {
    }
    
    public ServiceInfo getServiceInfoForEndpoint( String sEndpoint )
        throws ServiceManagerException {
        try {
            return registry.getServiceInfoForEndpoint( sEndpoint );
        }
        catch ( Exception ex ) {
            throw new ServiceManagerException( ex );
        }
    }

    
    /**
     * Filled lazily and without locking; if two threads race, both store the class that
     * Class.forName returns for the same name.
     */
    static Class serviceManagerClass;
    static Class livenessServiceClass;

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so the lazy
     * field initializers above need no try block.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
