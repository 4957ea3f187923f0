/*
 * Keeps a static registry of named handler factories sorted by priority, and builds from it one
 * chain of SOAP handlers per service, cached in that service's context. addFactory places each
 * entry before the first entry with a strictly higher priority. newSOAPHandlerChain walks the
 * entries backwards so each factory wraps the chain built from the entries after it.
 * getSOAPHandlerChain stores the result, so factories added later do not change a chain already
 * cached for a service.
 */
package electric.soap.handlers;

import electric.service.IService;
import electric.soap.ISOAPHandler;
import electric.util.Context;
import electric.util.array.ArrayUtil;

/**
 * This class maintains a list of named factories, ordered by priority, for
 * constructing chains of SOAP handlers.
 * <p>
 * A chain is constructed once for each service and is stored in the
 * service's context properties. Factories with a lower priority are placed
 * earlier in the chain; factories with equal priority keep the order in
 * which they were added.
 *
 * @see electric.soap.handlers.chain.ChainedSOAPHandler
 * @see electric.service.IService
 */
public class SOAPHandlerFactories
{
    private static final int DEFAULT_PRIORITY = 5;
    /**
     * Replaced by a new array on each add, and kept in ascending priority order.
     */
    private static Entry[] entries = new Entry[0];

    
   /**
    * Adds an ISOAPHandlerFactory with a symbolic name and default priority.
    *
    * @param name the symbolic name of the factory.
    * @param factory the factory instance to register.
    */
    public static void addFactory( String name, ISOAPHandlerFactory factory )
    {
        addFactory( name, factory, DEFAULT_PRIORITY );
    }

    
   /**
    * Adds an ISOAPHandlerFactory with a symbolic name and an explicit 
    * priority for positioning of the factory within the list of factories.
    *
    * @param name the symbolic name of the factory.
    * @param factory the factory instance to register.
    * @param priority the priority of the factory; lower numbers are placed
    * earlier in the list of factories.
    */
    public static void addFactory( String name, ISOAPHandlerFactory factory, float priority )
    {
        Entry entry = new Entry(name, priority, factory );
        // Inserting before the first strictly greater priority keeps equal priorities in insertion
        // order. Adding priority 5 to entries with priorities 3, 5, 7 puts it between the existing
        // 5 and the 7.
        for(int i=0; i<entries.length; i++)
        {
            if(priority < entries[i].priority)
            {
                entries = (Entry[])ArrayUtil.insertElementAt(entries, entry, i);
                return;
            }
        }

        // Reached when the array is empty or no entry has a greater priority, so the entry is
        // appended at the end.
        entries = (Entry[])ArrayUtil.addElement(entries, entry);
    }


   /**
    * Gets the ISOAPHandlerFactory entry associated with this name.
    * @param name the factory name.
    * @return the factory associated with the name, or null if not found.
    */
    public static ISOAPHandlerFactory getFactory( String name )
    {
        for( int i=0; i<entries.length; i++ )
        {
            // Names are not checked for duplicates when added, so the matching entry earliest in
            // priority order wins.
            if( entries[i].name.equals( name ) )
                return entries[i].factory;
        }
        
        return null;
    }

    
   /**
    * Gets the SOAP handler chain for the specified service, creating it with
    * newSOAPHandlerChain and caching it in the service's context if needed.
    *
    * @param service the service this request will invoke after the SOAP 
    * handler chain is executed.
    *
    * @see electric.soap.ISOAPHandler
    * @see electric.service.IService
    */
    public static ISOAPHandler getSOAPHandlerChain( IService service )
    {
        Context context = service.getContext();
                
        // Holding the context lock makes the lookup and the store one step, so concurrent first
        // calls build only one chain per service.
        synchronized( context )
        {
            ISOAPHandler chain = (ISOAPHandler)context.getProperty( "soapHandlerChain" );
            
            if( chain == null )
            {
                chain = newSOAPHandlerChain( service );
                context.setProperty( "soapHandlerChain", chain );
            }
            
            return chain;
        }
    }

    
   /**
    * Constructs a new SOAP handler chain by asking each factory, from the last
    * to the first, for a handler that wraps the chain built so far. Factories
    * that return null are skipped.
    *
    * @param service the service the chain is built for.
    * @return the first handler of the chain, or null if there is none.
    */
    public static ISOAPHandler newSOAPHandlerChain( IService service )
    {
        if( entries.length == 0 )
            return null;
        
        ISOAPHandler chain = null;
        
        // Walking from last to first makes entries[0], the lowest priority, the outermost handler.
        // With factories A, B, C, C gets null as its next handler, B gets C's handler and A gets
        // B's.
        for( int i=entries.length-1; i>=0; i-- )
        {
            ISOAPHandler newHandler = entries[i].factory.newSOAPHandler( service, chain );
            // A null result leaves the chain unchanged, so the next earlier factory wraps the last
            // non-null handler.
            if( newHandler != null )
                chain = newHandler;
        }
        
        return chain;
    }
}
