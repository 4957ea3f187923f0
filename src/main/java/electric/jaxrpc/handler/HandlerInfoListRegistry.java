/*
 * Maps handler chain designators to HandlerInfoLists and falls back along the parent registry when
 * a designator has no local entry; getHandlerInfoList2 looks only at the local map.
 */
package electric.jaxrpc.handler;

import java.util.Hashtable;

public class HandlerInfoListRegistry{

   private Hashtable hcd2HandlerInfoList = new Hashtable();
   private HandlerInfoListRegistry parent;

   HandlerInfoListRegistry()
   {
   }

   HandlerInfoList getHandlerInfoList( String handlerChainDesignator )
   {
      // The Hashtable rejects null keys, so a null designator throws NullPointerException.
      if( hcd2HandlerInfoList.containsKey( handlerChainDesignator ) )
      {
         return (HandlerInfoList)hcd2HandlerInfoList.get( handlerChainDesignator );
      }

      if( parent != null )
      {
         // The recursion climbs parents until some registry holds the key or one has no parent.
         return parent.getHandlerInfoList( handlerChainDesignator );
      }

      return null;
   }

   public void setHandlerInfoList( String handlerChainDesignator,
                                   HandlerInfoList list )
   {
      hcd2HandlerInfoList.put( handlerChainDesignator, list );
   }

   void setParent( HandlerInfoListRegistry parent )
   {
      this.parent = parent;
   }

   HandlerInfoList getHandlerInfoList2( String handlerChainDesignator )
   {
      if( hcd2HandlerInfoList.containsKey( handlerChainDesignator ) )
      {
         return (HandlerInfoList)hcd2HandlerInfoList.get( handlerChainDesignator );
      }

      return null;
   }
}
