/*
 * Keeps one HandlerInfoListRegistry per partition, with a default registry that every registered
 * registry uses as its parent, and resolves a HandlerChainInfo into a runnable handler chain.
 * Resolution looks up each of the info's designators in turn, most general first, and combines all
 * the lists it finds.
 */
package electric.jaxrpc.handler;

import electric.application.Applications;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.xml.rpc.handler.HandlerChain;

/**
 * This class holds handler chain configuration info
 */
public class HandlerRepo{

   private static String DEFAULT = "default";

   private Hashtable partition2HandlerInfoListRegistry;
   private HandlerInfoListRegistry defaultHandlerInfoListRegistry;

   public HandlerRepo()
   {
      defaultHandlerInfoListRegistry = new HandlerInfoListRegistry();

      partition2HandlerInfoListRegistry = new Hashtable();
      partition2HandlerInfoListRegistry.put( DEFAULT, defaultHandlerInfoListRegistry );
   }

   public static HandlerRepo current()
   {
      return Applications.getCurrentApplication().getHandlerRepo();
   }

   public void register( String partition, HandlerInfoListRegistry registry )
   {
      // Lookups that miss in the partition's registry then fall back to the default one.
      // Registering under "default" replaces the entry that get() returns, while parent links keep
      // pointing at the registry made in the constructor.
      registry.setParent( defaultHandlerInfoListRegistry );
      partition2HandlerInfoListRegistry.put( partition, registry );
   }

   public void unregister( String partition )
   {
      partition2HandlerInfoListRegistry.remove( partition );
   }

   public HandlerInfoListRegistry get()
   {
      return (HandlerInfoListRegistry)partition2HandlerInfoListRegistry.get( DEFAULT );
   }

   private HandlerInfoListRegistry get( String partition )
   {
      HandlerInfoListRegistry registries =
         (HandlerInfoListRegistry)partition2HandlerInfoListRegistry.get( partition );

      // An unknown partition resolves against the default registry.
      if( registries == null )
      {
         registries = get();
      }

      return registries;
   }

   HandlerChain getHandlerChain( HandlerChainInfo handlerChainInfo )
   {
      if( handlerChainInfo == null )
      {
         return null;
      }

      HandlerInfoListRegistry registry = get( handlerChainInfo.getPartition() );
      HandlerInfoList handlerInfoList = null;
      String[] expressions = handlerChainInfo.getHandlerChainDesignators();
      List sequence = new ArrayList();

      for( int i=0; i<expressions.length; i++ )
      {
         // Lists found for several designators keep their general-to-specific order, so a "client"
         // list runs before a port-specific one.
         handlerInfoList = registry.getHandlerInfoList( expressions[ i ] );
         if( handlerInfoList != null )
         {
            sequence.add( handlerInfoList );
         }
      }

      if( sequence.size() == 1 )
      {
         return ((HandlerInfoList)sequence.get( 0 )).getHandlerChain();
      }

      if( sequence.size() > 1 )
      {
         HandlerChain[] handlerChains = new HandlerChain[ sequence.size() ];
         for( int i=0; i<handlerChains.length; i++ )
         {
            handlerChains[ i ] = ((HandlerInfoList)sequence.get( i )).getHandlerChain();
         }
         // Each list builds a new chain, and the combined chain concatenates their handlers,
         // headers and roles.
         return new EffectiveHandlerChain( handlerChains );
      }

      // When no designator has a list the result is null, which JAXRPCHandler treats as having no
      // configured handlers.
      return null;
   }
}
