package electric.jaxrpc.handler;

import electric.jaxrpc.ServiceImpl;

import java.net.URL;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * The <code>javax.xml.rpc.handler.HandlerRegistry</code> interface provides support for the
 * configuration of handler chains on the client dynamically at runtime.
 *
 * This is accomplished by invoking the <code>getHandlerChain</code> method on the
 * <code>javax.xml.rpc.HandlerRegistry</code>
 * instance obtained through the
 * <code>javax.xml.rpc.Service</code> interface.
 */
public class HandlerRegistryImpl extends HandlerInfoListRegistry implements HandlerRegistry{

   private ServiceImpl service;

   public HandlerRegistryImpl( ServiceImpl service )
   {
      this.service = service;
   }

   /**
    *  Gets the configurable handler chain for the specified endpoint.  The <code>portName</code>
    *  parameter must match a port name used to configure the <code>Service</code> instance.
    *  If <code>portName</code> does not represent a known port or <code>null</code> is passed
    *  as the value for the <code>portName</code> an empty <code>java.util.List</code> will be
    *  returned.
    *  <p>
    *  The contents of the <code>java.util.List<code> include
    *  <code>javax.xml.rpc.HandlerInfo</code> objects. A modifiable list is returned to
    *  allow the user to dynamically configure the handler chain by adding and removing
    *  <code>javax.xml.rpc.HandlerInfo</code> objects to the <code>java.util.List</code>.
    *
    *  @param portName
    *         Qualified name of the port for which the handler chain is to be returned.
    *  @return <code>java.util.List </code>
    *          containing the configured
    *          <code>javax.xml.rpc.handler.HandlerInfo</code> objects
    */
	public List getHandlerChain( QName portName )
	{
      String handlerChainDesignator = createHandlerChainDesignator( portName );
      HandlerInfoList list = getHandlerInfoList2( handlerChainDesignator );
      if( list != null )
      {
         return list;
      }

      list = getHandlerInfoList( handlerChainDesignator );
      if( list != null )
      {
         list = list.copy();
      }
      else
      {
         list = new HandlerInfoList();
      }

      // Even an empty new list is stored, so the next call returns this same instance.
      setHandlerInfoList( handlerChainDesignator, list );

      return list;
	}

   /**
    * Rejects null or non-HandlerInfo elements before storing; it replaces any list for the port
    * and keeps no reference to the caller's list.
    */
   public void setHandlerChain( QName portName, List chain )
   {
      validate( chain );

      setHandlerInfoList( createHandlerChainDesignator( portName ),
                          new HandlerInfoList( chain ) );
   }

   private void validate( List chain )
   {
      if( chain == null )
      {
         throw new IllegalArgumentException( "Chain is null" );
      }

      Iterator iterator = chain.iterator();
      while( iterator.hasNext() )
      {
         if( !(iterator.next() instanceof HandlerInfo) )
         {
            throw new IllegalArgumentException( "A member of the chain is invalid" );
         }
      }
   }

   /**
    * Uses the most specific client designator for this service's WSDL location and the port; a
    * null port gives the WSDL-level key.
    */
   private String createHandlerChainDesignator( QName portName )
   {
      URL wsdlDocumentLocation = service.getWSDLDocumentLocation();
      String wsdlURI = wsdlDocumentLocation != null ?
                       wsdlDocumentLocation.toString() :
                       null;
      HandlerChainInfo info = new HandlerChainInfo( null, wsdlURI, portName );

      return info.getHandlerChainDesignator();
   }
}
