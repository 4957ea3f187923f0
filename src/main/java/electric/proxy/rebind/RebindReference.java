/*
 * Wraps an IReference and, when an invocation throws RemoteException, binds again through the
 * registry using the stored path, interfaces and context, then retries the call once. The wrapped
 * reference is resolved lazily: a null reference is bound on first use through getReference.
 * Binding and reference access are synchronized on this object, and an optional listener is told
 * when each bind begins and ends.
 */
package electric.proxy.rebind;

import electric.glue.IGLUELoggingConstants;
import electric.proxy.IReference;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.service.descriptor.IOperationDescriptor;
import electric.util.Context;
import electric.util.Value;
import electric.util.log.Log;
import electric.wsdl.WSDL;

import java.lang.reflect.Method;
import java.rmi.RemoteException;

/**
 * Reference wrapper that rebinds if an error occurs.
 */
public class RebindReference implements IReference, IGLUELoggingConstants {

    /**
     * registry to use during rebinding
     */
    private IRegistry registry;


    /**
     * path to use while rebinding
     */
    private String path;


    /**
     * interfaces to use during rebinding
     */
    private Class interfaces[];


    /**
     * context to use while rebinding
     */
    private Context context;


    /**
     * wrapped reference
     */
    private IReference reference;


    /**
     * notified when a bind begins and ends
     */
    private IRebindReferenceListener listener;


    /**
     *@param registry to rebind with
     *@param path used to subsequentially rebind
     *@param interfaces to locate
     *@param context to rebind
     *@param reference to use
     */
    public RebindReference( IRegistry registry, String path, Class interfaces[], Context context, IReference reference ) {
        // A null reference is allowed; the first getReference call then binds it.
        this.registry = registry;
        this.path = path;
        this.interfaces = interfaces;
        this.context = context;
        this.reference = reference;
    }


    /**
     *@param listener to set
     */
    public void setListener( IRebindReferenceListener listener ) {
        this.listener = listener;
    }


    /**
     *@return listener
     */
    public IRebindReferenceListener getListener() {
        return listener;
    }


    public WSDL getWSDL() {
        try {
            // Any failure, including a failed lazy bind, is reported as a null WSDL.
            return getReference().getWSDL();
        }
        catch ( Exception exception ) {
            return null;
        }
    }


    public Value invoke( IOperationDescriptor methodDesc, Object args[], Context context ) throws Throwable {
        // A RemoteException triggers one rebind followed by another attempt; a RemoteException
        // from that attempt is thrown, as is any other Throwable or a RegistryException from rebind.
        for ( int attempt = 0; ; attempt++ ) {
            try {
                return getReference().invoke( methodDesc, args, context );
            }
            catch ( RemoteException exception ) {
                if ( attempt > 0 )
                    throw exception;
                rebind( exception );
            }
        }
    }


    public Value invoke( Method method, Object args[], Context context ) throws Throwable {
        for ( int attempt = 0; ; attempt++ ) {
            try {
                return getReference().invoke( method, args, context );
            }
            catch ( RemoteException exception ) {
                if ( attempt > 0 )
                    throw exception;
                rebind( exception );
            }
        }
    }


    public Value invoke( String method, Object args[], Class argTypes[], Context context ) throws Throwable {
        for ( int attempt = 0; ; attempt++ ) {
            try {
                return getReference().invoke( method, args, argTypes, context );
            }
            catch ( RemoteException exception ) {
                if ( attempt > 0 )
                    throw exception;
                rebind( exception );
            }
        }
    }


    public Value invoke( String method, String args[], Context context ) throws Throwable {
        for ( int attempt = 0; ; attempt++ ) {
            try {
                return getReference().invoke( method, args, context );
            }
            catch ( RemoteException exception ) {
                if ( attempt > 0 )
                    throw exception;
                rebind( exception );
            }
        }
    }


    /**
     *@return the wrapped reference
     */
    public synchronized IReference getReference() throws RegistryException {
        // Synchronization makes concurrent first callers share a single bind instead of each
        // binding separately.
        if ( reference != null )
            return reference;
        else {
            bind();
            return reference;
        }
    }


    /**
     * Sets the actual reference associated with this RebindReference
     *@param reference RebindReference should wrap
     */
    public synchronized void setReference( IReference reference ) {
        this.reference = reference;
    }


    /**
     * Rebinds to the underlying reference in a synchronous fashion
     */
    public synchronized void bind() throws RegistryException {
        if ( listener != null )
            listener.beginBind();

        // The registry may return null; the next getReference call then tries to bind again.
        reference = registry.bind( path, interfaces, context );

        // If registry.bind throws, endBind is skipped and the exception propagates.
        if ( listener != null )
            listener.endBind();
    }


    /**
     *@param exception thrown by invoked method
     */
    private void rebind( Exception exception ) throws RegistryException {
        if ( Log.isLogging( REBINDING_EVENT ) )
            Log.log( REBINDING_EVENT, "rebind to " + path );

        bind();

        // A null result means the registry found no service, so the original remote exception is
        // wrapped and thrown, which ends the invoke loop.
        if ( reference == null )
            throw new RegistryException ( exception );
    }
}
