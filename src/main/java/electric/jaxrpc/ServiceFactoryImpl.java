/*
 * Creates ServiceImpl instances for the JAX-RPC ServiceFactory API, either from a service name
 * alone or from a WSDL location plus name; the three loadService variants return null.
 */
package electric.jaxrpc;

import java.net.URL;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.ServiceFactory;

/**
 * JAX-RPC ServiceFactory implementation
 */

public final class ServiceFactoryImpl extends ServiceFactory
{ 
    public Service createService( QName serviceName ) throws ServiceException
    {
        return new ServiceImpl( serviceName );
    }
    
    /**
     * The WSDL is fetched and its service looked up inside the ServiceImpl constructor, so a bad
     * location fails here with ServiceException.
     */
    public Service createService( URL wsdlDocumentLocation, QName serviceName ) throws ServiceException
    {
        return new ServiceImpl( wsdlDocumentLocation, serviceName );
    }
    
    public Service loadService( Class serviceInterface ) throws ServiceException
    {
        return null;
    }
    
    public Service loadService( URL wsdlDocument, QName serviceName, Properties properties ) throws ServiceException
    {
        return null;
    }
    
    public Service loadService( URL wsdlDocument, Class serviceInterface, Properties properties ) throws ServiceException
    {
        return null;
    } 
}
