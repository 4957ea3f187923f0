/*
 * builds and runs a JAX-RPC call against a service, in one of two ways chosen by whether the
 * service has a WSDL location. With a WSDL, invoke finds the named operation in the WSDL's SOAP
 * bindings and calls it through the service's reference, with holders for output parameters.
 * Without one, it writes an rpc/encoded request from the parameter specs added with addParameter
 * and sends it to the target endpoint address. Both paths fill an ordered map of outputs, which
 * getOutputParams exposes only after a two-way invoke has succeeded. The operation name must be
 * set before invoke, and for the spec path so must the endpoint address and the parameter specs,
 * in the order of the input values.
 */
package electric.jaxrpc;

import electric.application.Applications;
import electric.jaxrpc.handler.HandlerChainInfo;
import electric.proxy.IReference;
import electric.soap.SOAPException;
import electric.soap.SOAPFaultInfo;
import electric.soap.SOAPMessage;
import electric.soap.references.ISOAPReference;
import electric.soap.references.SOAPReferenceFactories;
import electric.soap.rpc.Out;
import electric.soap.rpc.Parameter;
import electric.soap.wsdl.SOAPBinding;
import electric.soap.wsdl.SOAPOperation;
import electric.soap.wsdl.SOAPPort;
import electric.util.Context;
import electric.util.Value;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.Port;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.IWriter;
import electric.xml.io.Namespaces;
import electric.xml.io.Type;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaProperties;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

import org.w3c.dom.Element;

/**
 * JAX-RPC Call implementation. with a WSDL the operation of the port is called through the
 * service's reference; without one the call is written in rpc/encoded style from the
 * parameters and return type that were added, and sent to the target endpoint address.
 */

public final class CallImpl implements Call, ISchemaConstants
{
    /**
     * supplies the WSDL location, the service id and the reference used by the WSDL path.
     */
    private ServiceImpl service;
    private QName portName;
    private QName portTypeName;
    private QName operationName;
    private String targetEndpointAddress;
    private Map properties = new HashMap();
    /**
     * each entry is an Object[] of name, XML type and ParameterMode, in the order they were added;
     * the spec path matches input values to them by that order.
     */
    private Vector parameters = new Vector();
    private QName returnType;
    /**
     * null until a two-way invoke succeeds, and reset to null at the start of each invoke and
     * after each one-way call.
     */
    private Map outputParams;

    public CallImpl( ServiceImpl service, QName portName )
    {
        this.service = service;
        this.portName = portName;
    }

    /**
     * the WSDL describes the operations, so only a service without one needs the parameters.
     */
    public boolean isParameterAndReturnSpecRequired( QName operationName )
    {
        // the answer depends only on whether the service has a WSDL location; the operation name
        // is ignored.
        return service.getWSDLDocumentLocation() == null;
    }

    public void addParameter( String paramName, QName xmlType, ParameterMode parameterMode )
    {
        addParameter( paramName, xmlType, null, parameterMode );
    }

    public void addParameter( String paramName, QName xmlType, Class javaType, ParameterMode parameterMode )
    {
        // the Java type is not stored, since the spec path reads values by XML type only.
        parameters.add( new Object[] { paramName, xmlType, parameterMode } );
    }

    public QName getParameterTypeByName( String paramName )
    {
        // a linear search in which the first spec with an equal name wins when names repeat; null
        // means no such parameter.
        for ( int i = 0; i < parameters.size(); i++ )
            if ( getSpec( i )[ 0 ].equals( paramName ) )
                return (QName) getSpec( i )[ 1 ];

        return null;
    }

    public void setReturnType( QName xmlType )
    {
        returnType = xmlType;
    }

    public void setReturnType( QName xmlType, Class javaType )
    {
        // the Java type is ignored and only the XML type is kept.
        setReturnType( xmlType );
    }

    public QName getReturnType()
    {
        return returnType;
    }

    public void removeAllParameters()
    {
        // the operation name, port type, endpoint and properties stay set.
        parameters.clear();
        returnType = null;
    }

    public QName getOperationName()
    {
        return operationName;
    }

    public void setOperationName( QName operationName )
    {
        this.operationName = operationName;
    }

    public QName getPortTypeName()
    {
        return portTypeName;
    }

    public void setPortTypeName( QName portType )
    {
        portTypeName = portType;
    }

    public void setTargetEndpointAddress( String address )
    {
        targetEndpointAddress = address;
    }

    public String getTargetEndpointAddress()
    {
        return targetEndpointAddress;
    }

    public void setProperty( String name, Object value )
    {
        if ( name == null )
            throw new JAXRPCException( "null property name" );

        // a null value is stored as given, and getProperty then returns null just as for an absent
        // name.
        properties.put( name, value );
    }

    public Object getProperty( String name )
    {
        return properties.get( name );
    }

    public void removeProperty( String name )
    {
        properties.remove( name );
    }

    public Iterator getPropertyNames()
    {
        // iterates the HashMap's key set directly, so the order of the names is not defined.
        return properties.keySet().iterator();
    }

    public Object invoke( QName operationName, Object[] inputParams ) throws RemoteException
    {
        // the name stays set, so later calls to invoke(Object[]) reuse it.
        setOperationName( operationName );

        return invoke( inputParams );
    }

    public Object invoke( Object[] inputParams ) throws RemoteException
    {
        if ( operationName == null )
            throw new JAXRPCException( "no operation name" );

        // cleared first so that a failed call makes getOutputParams throw instead of returning
        // outputs from an earlier call.
        outputParams = null;
        // null input means an operation with no inputs.
        Object[] inputs = inputParams == null ? new Object[ 0 ] : inputParams;
        Map outputs = new LinkedHashMap();

        try
        {
            Object result = service.getWSDLDocumentLocation() == null ? invokeBySpec( inputs, outputs ) : invokeByWSDL( inputs, outputs );
            // outputs are published only after the call returns without throwing.
            outputParams = outputs;

            return result;
        }
        catch ( RemoteException exception )
        {
            // remote and JAX-RPC exceptions pass through unchanged; any other Throwable, Errors
            // included, is wrapped in a JAXRPCException whose message is its toString.
            throw exception;
        }
        catch ( JAXRPCException exception )
        {
            throw exception;
        }
        catch ( Throwable throwable )
        {
            throw new JAXRPCException( throwable.toString(), throwable );
        }
    }

    /**
     * sends the request and waits for the server to take it; what comes back, a fault too, is
     * dropped, and so are the output parameters.
     */
    public void invokeOneWay( Object[] params )
    {
        // only RemoteException is swallowed, so a JAXRPCException from a missing operation name or
        // a bad argument still reaches the caller.
        try
        {
            invoke( params );
        }
        catch ( RemoteException exception )
        {
        }

        // outputs are dropped even when the call succeeded, so getOutputParams throws after a
        // one-way call.
        outputParams = null;
    }

    public Map getOutputParams()
    {
        if ( outputParams == null )
            throw new JAXRPCException( "no two-way operation was invoked" );

        return outputParams;
    }

    public List getOutputValues()
    {
        // a copy taken from the LinkedHashMap, so the values are in the order the outputs were
        // recorded and later calls do not change it.
        return new ArrayList( getOutputParams().values() );
    }

    /**
     * the context of a call: the handler chain of its port, its endpoint, user and password.
     */
    private Context getContext()
    {
        Context context = new Context();
        // the handler chain is found by the service id, its WSDL location as a string or null, and
        // the port name.
        String location = service.getWSDLDocumentLocation() == null ? null : service.getWSDLDocumentLocation().toString();

        context.setProperty( "jaxRPCHandlerChainInfo", new HandlerChainInfo( service.getID(), location, portName ) );

        if ( targetEndpointAddress != null )
            context.setProperty( "endpoint", targetEndpointAddress );

        // the username and password come from the standard Call properties and are passed on only
        // when they are set.
        if ( properties.get( USERNAME_PROPERTY ) != null )
            context.setProperty( "authUser", properties.get( USERNAME_PROPERTY ) );

        if ( properties.get( PASSWORD_PROPERTY ) != null )
            context.setProperty( "authPassword", properties.get( PASSWORD_PROPERTY ) );

        return context;
    }

    /**
     * calls the operation of the WSDL, passing the output parameters in holders.
     */
    private Object invokeByWSDL( Object[] inputs, Map outputs ) throws Throwable
    {
        Context context = getContext();
        IReference reference = service.getReference( context );
        // the operation is looked up in the WSDL that the reference holds, so the WSDL is loaded
        // before the parameters are built.
        SOAPOperation operation = getOperation( reference.getWSDL() );
        Parameter[] parameters = operation.getParameters();
        Object[] args = new Object[ parameters.length ];
        Class[] types = new Class[ parameters.length ];
        int next = 0;

        // builds one argument per WSDL parameter. For example, with a as in, b as inout and c as
        // out, and inputs [x, y]: args[0] = x, args[1] = a holder set to y, args[2] = an empty
        // holder; any inputs beyond those needed are ignored.
        for ( int i = 0; i < parameters.length; i++ )
        {
            types[ i ] = parameters[ i ].getJavaClass();

            if ( parameters[ i ].isOutput() )
                args[ i ] = ((Out) parameters[ i ]).newHolder();

            if ( parameters[ i ].isInput() )
            {
                // fails before anything is sent when there are fewer input values than input
                // parameters.
                if ( next == inputs.length )
                    throw new JAXRPCException( "too few input parameters for " + operationName );

                if ( parameters[ i ].isOutput() )
                    ((Out) parameters[ i ]).setValue( args[ i ], inputs[ next++ ] );
                else
                    args[ i ] = inputs[ next++ ];
            }
        }

        Value result = reference.invoke( operation.getMethodName(), args, types, context );

        // after the call, each out or inout holder is read back and stored under its parameter
        // name, in WSDL order.
        for ( int i = 0; i < parameters.length; i++ )
            if ( parameters[ i ].isOutput() )
                outputs.put( parameters[ i ].getName(), ((Out) parameters[ i ]).getValue( args[ i ] ) );

        // a null Value means no return, which becomes null.
        return result == null ? null : result.object;
    }

    /**
     * @return the operation of the name in the binding of the port, or of any SOAP binding
     */
    private SOAPOperation getOperation( WSDL wsdl )
    {
        // only SOAP ports and bindings are considered.
        Port[] ports = wsdl.getPorts( SOAPPort.class );
        Binding[] bindings = wsdl.getBindings( SOAPBinding.class );

        // if a port's local name matches the call's port, the search narrows to that port's
        // binding; with several matches the last one wins. Without a match every SOAP binding is
        // searched.
        for ( int i = 0; portName != null && i < ports.length; i++ )
            if ( ports[ i ].getName().equals( portName.getLocalPart() ) )
                bindings = new Binding[] { ports[ i ].getBinding() };

        for ( int i = 0; i < bindings.length; i++ )
        {
            SOAPOperation[] operations = ((SOAPBinding) bindings[ i ]).getSOAPOperations();

            // matches on local part only, so the namespace of the operation name is ignored and
            // the first binding holding the name wins.
            for ( int j = 0; j < operations.length; j++ )
                if ( operations[ j ].getOperation().getName().equals( operationName.getLocalPart() ) )
                    return operations[ j ];
        }

        throw new JAXRPCException( "no operation " + operationName );
    }

    /**
     * writes the call from the parameters that were added, in rpc/encoded style, and reads the
     * return value from the first element of the response, the output parameters by name.
     */
    private Object invokeBySpec( Object[] inputs, Map outputs ) throws Throwable
    {
        if ( targetEndpointAddress == null )
            throw new JAXRPCException( "no target endpoint address" );

        XURL endpoint = new XURL( targetEndpointAddress );
        // the transport is chosen from the endpoint URL, and a null reference means no factory
        // handles it.
        ISOAPReference reference = SOAPReferenceFactories.newSOAPReference( endpoint, null, getContext() );

        if ( reference == null )
            throw new JAXRPCException( "no transport for " + endpoint );

        // types are resolved through the current application's mappings and the default schema,
        // with SOAP 1.1 encoding.
        Namespaces namespaces = new Namespaces( Applications.getCurrentApplication().getMappings(), SchemaProperties.getDefaultSchema(), SOAP11_ENCODING );
        SOAPMessage request = new SOAPMessage();
        String namespace = operationName.getNamespaceURI();
        // the call element is named after the operation. For example, {urn:calc}add is written as
        // n:add with n bound to urn:calc, and an operation with no namespace gives an unqualified
        // add.
        Element call = DomUtils.addElementNS( request.getBody(), namespace.length() == 0 ? null : namespace, namespace.length() == 0 ? operationName.getLocalPart() : "n:" + operationName.getLocalPart() );

        if ( namespace.length() > 0 )
            DomUtils.setNamespace( call, "n", namespace );

        // encodingStyle is set on the call element with the body's own prefix, marking the
        // parameters as SOAP 1.1 encoded.
        DomUtils.setAttribute( call, request.getBody().getPrefix(), "encodingStyle", SOAP11_ENCODING );
        IWriter writer = new EncodedWriter( call, namespaces );

        // input values are consumed only by specs that are not OUT, so inputs needs one entry for
        // each such spec, in order. For example, with specs a IN, b OUT and c INOUT and inputs [1,
        // 2], a is written as 1 and c as 2.
        for ( int i = 0, next = 0; i < parameters.size(); i++ )
            if ( getSpec( i )[ 2 ] != ParameterMode.OUT )
                writer.writeObject( (String) getSpec( i )[ 0 ], inputs[ next++ ], getType( namespaces, (QName) getSpec( i )[ 1 ] ) );

        // sent with a new, empty Context rather than the one built by getContext.
        SOAPMessage response = reference.handle( request, new Context() );

        // no response gives a null result, and invoke then publishes an empty output map.
        if ( response == null )
            return null;

        // a fault in the response is raised as a SOAPException built from its fault info.
        if ( response.isException() )
            throw new SOAPException( SOAPFaultInfo.create( response ) );

        // the first element of the body is taken to be the response wrapper.
        Element result = DomUtils.getFirstElement( response.getBody() );

        for ( int i = 0; i < parameters.size(); i++ )
        {
            // outputs are found by child name under the wrapper; IN specs are skipped, and missing
            // elements are left out of the map rather than stored as null.
            Element element = DomUtils.getElement( result, (String) getSpec( i )[ 0 ] );

            if ( getSpec( i )[ 2 ] != ParameterMode.IN && element != null )
                outputs.put( getSpec( i )[ 0 ], new EncodedReader( element, namespaces ).readObject( getType( namespaces, (QName) getSpec( i )[ 1 ] ) ) );
        }

        Elements elements = DomUtils.getElements( result );

        // the return value is read from the first child of the wrapper, whatever its name; it is
        // null when no return type was set or the wrapper has no children.
        return returnType == null || !elements.hasMoreElements() ? null : new EncodedReader( elements.next(), namespaces ).readObject( getType( namespaces, returnType ) );
    }

    private Object[] getSpec( int index )
    {
        return (Object[]) parameters.get( index );
    }

    private static Type getType( Namespaces namespaces, QName xmlType ) throws Exception
    {
        // the type is looked up by the namespace URI and local part of the XML type.
        return namespaces.getTypeWithQName( xmlType.getNamespaceURI(), xmlType.getLocalPart() );
    }
}
