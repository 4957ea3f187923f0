/*
 * Base class that stores the next SOAP handler in a chain, supplied either through the constructor
 * or later through setNextHandler, for subclasses to pass requests on.
 */
package electric.soap.handlers.chain;

import electric.soap.ISOAPHandler;

/**
 * Base class for SOAP handlers that keep a reference to the next handler in
 * the chain of SOAP handlers.
 *
 * @see electric.soap.ISOAPHandler
 */
public abstract class ChainedSOAPHandler implements IChainedSOAPHandler
{
    /**
     * Being transient, it is not serialized with the handler and is null after deserialization
     * until it is set again.
     */
    protected transient ISOAPHandler nextHandler;
    
   /**
    * Constructs the chain handler without a next handler.
    */
    public ChainedSOAPHandler()
    {
    }
    
    /**
     * Constructs the chain handler with a reference to the next SOAP handler in
     * the chain.
     *
     * @param nextHandler the new next.
     */
    public ChainedSOAPHandler( ISOAPHandler nextHandler )
    {
        this.nextHandler = nextHandler;
    }


   /**
    * Register the next handler in the chain.
    *
    * @param nextHandler the new next.
    */
    public void setNextHandler( ISOAPHandler nextHandler )
    {
        this.nextHandler = nextHandler;
    }
    
    /**
     * Gets the reference to the next SOAP handler in the chain.
     *
     * @return the handler itself.
     */
    public ISOAPHandler getNextHandler()
    {
        return nextHandler;
    }
}
