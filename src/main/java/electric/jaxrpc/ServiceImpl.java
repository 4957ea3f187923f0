/*
 * Represents a JAX-RPC service, optionally bound to a WSDL document. Ports are dynamic proxies
 * over a StubImpl built on one registry reference that is obtained from the WSDL URL on first use
 * and then cached. Calls are CallImpl objects created against this service. Each instance gets a
 * UUID-based id that goes into the handler chain info of each port and keys the handler registry
 * registered in the current HandlerRepo, which finalize unregisters.
 */
package electric.jaxrpc;

import electric.jaxrpc.handler.HandlerChainInfo;
import electric.jaxrpc.handler.HandlerInfoListRegistry;
import electric.jaxrpc.handler.HandlerRegistryImpl;
import electric.jaxrpc.handler.HandlerRepo;
import electric.proxy.IReference;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.UUID;
import electric.wsdl.Port;
import electric.wsdl.WSDL;
import electric.wsdl.loader.WSDLLoader;
import electric.xml.io.schema.SchemaException;

import java.net.URL;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * JAX-RPC Service implementation
 */

public final class ServiceImpl implements Service
{
    /**
     * Null when built from a name only; getReference then throws, and so does getPorts, which
     * checks wsdl.
     */
    private URL wsdlDocumentLocation;
    private WSDL wsdl;
    /**
     * Null when no service name was given.
     */
    private electric.wsdl.Service service;
    private QName serviceName;
    /**
     * Set once by getReference and reused for every later port.
     */
    private IReference reference;
    private HandlerRegistry handlerRegistry;
    private String id;
    
    public ServiceImpl( QName serviceName ) throws ServiceException
    {
        this.serviceName = serviceName;
        // Each service instance gets its own id, so two services built for the same WSDL keep
        // separate handler registrations.
        id = createID();
    }

    public ServiceImpl( URL wsdlDocumentLocation, QName serviceName ) throws ServiceException
    {
        this.wsdlDocumentLocation = wsdlDocumentLocation;
        this.serviceName = serviceName;
        id = createID();
        
        try
        {
            // Any failure, whether loading the WSDL or resolving the service, is rethrown as
            // ServiceException with the same message and cause.
            wsdl = WSDLLoader.getWSDL( wsdlDocumentLocation.toString() );
            service = getService();
        }
        catch ( Exception e )
        {
            throw new ServiceException( e.getMessage(), e );
        }
    }
    
    public QName getServiceName()
    {
        return serviceName;
    }
    
    /**
     * look up the service using the qname if one is provided
     */
    
    private electric.wsdl.Service getService() throws SchemaException
    {
        // An empty namespace looks the service up by local part alone; otherwise namespace and
        // local part are joined with a colon, so QName("urn:x", "Weather") becomes
        // "urn:x:Weather".
        if ( serviceName == null )
            return null;
        else
            if ( serviceName.getNamespaceURI().length() == 0 )
                return wsdl.getService( serviceName.getLocalPart() );
            else
                return wsdl.getService( serviceName.getNamespaceURI() + ":" + serviceName.getLocalPart() );
    }
    
    public URL getWSDLDocumentLocation()
    {
        return wsdlDocumentLocation;
    }
    
    public java.rmi.Remote getPort( Class serviceEndpointInterface ) throws ServiceException
    {
        return getPort( null, serviceEndpointInterface );
    }
    
    public java.rmi.Remote getPort( QName portName, Class serviceEndpointInterface ) throws ServiceException
    {
        Class[]     types = null;
        
        // The proxy must implement Remote for the cast below, so Remote is added when the
        // interface doesn't extend it; an interface Foo that doesn't gives {Foo, Remote}.
        if ( Remote.class.isAssignableFrom( serviceEndpointInterface ) )
            types = new Class[ ] { serviceEndpointInterface };
        else
            types = new Class[ ] { serviceEndpointInterface, Remote.class };
        
        Context         context = new Context();

        // The chain info carries this service's id, the WSDL URL string or null, and the port
        // name. Because the reference is cached, only the context passed on the first successful
        // getReference reaches Registry.getReference.
        HandlerChainInfo        handlerChainInfo = new HandlerChainInfo( id, wsdlDocumentLocation != null ? wsdlDocumentLocation.toString() : null, portName );
        
        context.setProperty( "jaxRPCHandlerChainInfo", handlerChainInfo );
        
        // Each port gets its own stub, and with it its own property context, but all stubs share
        // the same reference.
        StubImpl            stub = new StubImpl( getReference( context ) );
        
        return (Remote) Registry.newProxy( stub, types );
    }
    
    public Iterator getPorts() throws ServiceException
    {
        if ( wsdl == null )
            throw new ServiceException("cannot access port info without WSDL URL");
        
        Port[]      ports = service.getPorts();
        ArrayList   portNames = new ArrayList();
        
        // Port QNames use the WSDL's target namespace with each port's local name.
        for ( int i = 0; i < ports.length; i++ )
            portNames.add( new QName( wsdl.getTargetNamespace(), ports[i].getName() ) );
        
        return portNames.iterator();
    }
    
    public Call createCall() throws ServiceException
    {
        return new CallImpl( this, null );
    }
    
    public Call createCall( QName portName ) throws ServiceException
    {
        return new CallImpl( this, portName );
    }
    
    public Call createCall( QName portName, QName operationName ) throws ServiceException
    {
        CallImpl        call = new CallImpl( this, portName );
        
        call.setOperationName( operationName );
        
        return call;
    }
    
    public Call createCall( QName portName, String operationName ) throws ServiceException
    {
        CallImpl        call = new CallImpl( this, portName );
        
        // A string operation name becomes a QName with an empty namespace.
        call.setOperationName( new QName( operationName ) );
        
        return call;
    }
    
    public Call[] getCalls( QName portName ) throws ServiceException
    {
        return null;
    }
    
    public HandlerRegistry getHandlerRegistry()
    {
        // Created on first request and registered in the current HandlerRepo under this service's
        // id.
        if ( handlerRegistry == null )
            handlerRegistry = createHandlerRegistry( this );

        return handlerRegistry;
    }
    
    public TypeMappingRegistry getTypeMappingRegistry()
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Synchronized so that concurrent first calls build and store a single reference.
     */
    synchronized IReference getReference( Context context ) throws ServiceException
    {
        if ( reference != null )
            return reference;
        
        if ( wsdlDocumentLocation == null )
            throw new ServiceException( "cannot create port without WSDL URL" );

        String        path = wsdlDocumentLocation.toString();
        Class[]       interfaces = null;
        
        try
        {
            reference = Registry.getReference( path, interfaces, context );

            return reference;
        }
        catch ( RegistryException e )
        {
            // Registry failures are wrapped so callers see only ServiceException.
            throw new ServiceException( e );
        }
    }
        
    private static String createID()
    {
        return new UUID().getKey();
    }

    private static HandlerRegistry createHandlerRegistry( ServiceImpl service )
    {
        HandlerRepo                     handlerRepo = HandlerRepo.current();
        HandlerRegistry                 handlerRegistry = new HandlerRegistryImpl( service );
        
        // The cast requires HandlerRegistryImpl to implement HandlerInfoListRegistry.
        handlerRepo.register( service.id, (HandlerInfoListRegistry) handlerRegistry );
        
        return handlerRegistry;
    }
    
    String getID()
    {
        return id;
    }
    
    /**
     * Removes the handler registration keyed by id when the service is garbage collected, using
     * whichever HandlerRepo is current at that time.
     */
    @Override
    protected void finalize()
    {
        HandlerRepo         handlerRepo = HandlerRepo.current(); 
        
        handlerRepo.unregister( id );
    }
}
