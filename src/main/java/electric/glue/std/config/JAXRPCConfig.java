package electric.glue.std.config;

import electric.glue.IGLUELoggingConstants;
import electric.jaxrpc.handler.HandlerChainInfo;
import electric.jaxrpc.handler.HandlerInfoList;
import electric.jaxrpc.handler.HandlerInfoListRegistry;
import electric.jaxrpc.handler.HandlerRepo;
import electric.util.array.ArrayUtil;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.product.IConfig;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.handler.HandlerInfo;

import org.w3c.dom.Element;

/**
 * This class configures JAX-RPC - handler chains on the client and server
 * 
 */
public class JAXRPCConfig implements IConfig, IConfigConstants, IGLUELoggingConstants
{
	/** Gets handler information and adds the handlers to appropriate platform
	 * specific handler chain **/
	public void config(Element config) throws Throwable
	{
		// With no handlers element, neither client nor server chains are configured.
		Element handlers = DomUtils.getElement( config, "handlers");
		
		if (handlers == null)
			return;
		
		// Client chains are registered before server chains, and both go into the registry
		// returned by HandlerRepo.current(); a client failure still leaves the server chains.
		try
		{
			configureClientHandlerChain(handlers);
		}
		finally
		{
			configureServerHandlerChain(handlers);
		}
	}
	
	/**
	 * Gets client side handler chain related configuration information and
	 * adds the client side handler chains to HandlerInfoListRegistry
	 * 
	 * @param handlers
	 */
	private void configureClientHandlerChain(Element handlers) throws Throwable
	{
		Element client = DomUtils.getElement(handlers, "client");
		HandlerInfoListRegistry registry = HandlerRepo.current().get();
		if (client != null)
		{
			// Any failure, such as a handler class that cannot load, abandons the remaining client
			// chains; the chains already registered stay in place.
			try 
			{
				Elements wsdls = DomUtils.getElements(client, "wsdl");
				Element wsdl = null;
				
				// no element data is currently being used
				String description = null;
				String displayName = null;
				String[] locations = null;
				while (wsdls.hasMoreElements())
				{
					wsdl = wsdls.next();
					description = DomUtils.getString(wsdl, "description");
					displayName = DomUtils.getString(wsdl, "display-name");
					locations = getStringArray(wsdl, "location");
					Elements handlerChains = DomUtils.getElements(wsdl, "handler-chain"); 
					Element handlerChain = null;
					QName[] portNames = null;
					HandlerInfoList handlerInfoList = null;
					HandlerChainInfo handlerChainInfo = null;
					while (handlerChains.hasMoreElements())
					{
						handlerChain = handlerChains.next();
						portNames = getQNameArray(handlerChain, "port-name");
						handlerInfoList = getHandlerInfoList(handlerChain, "handler");
						
						
						
						// With no location and no port name the chain is registered once under a
						// HandlerChainInfo built from two nulls, which acts as the catch-all key
						// for this wsdl entry.
						if (locations.length == 0)
						{
							if (portNames.length == 0)
							{
								handlerChainInfo = new HandlerChainInfo(null, null);
								// Each key is built from HandlerChainInfo.toString(), so a later
								// chain producing the same key replaces the earlier list in the
								// registry.
								registry.setHandlerInfoList(handlerChainInfo.toString(), 
										handlerInfoList);
							}
							else
							{
								for (int i = 0; i < portNames.length; i++)
								{
									handlerChainInfo = new HandlerChainInfo(null, 
																			portNames[i]);
									registry.setHandlerInfoList(handlerChainInfo.toString(), 
																handlerInfoList);
								}
							}
						}
						else
						{
							if (portNames.length == 0)
							{
								for (int i = 0; i < locations.length; i++)
								{
									handlerChainInfo = new HandlerChainInfo(locations[i], 
																			null);
									registry.setHandlerInfoList(handlerChainInfo.toString(), 
																handlerInfoList);
								}
								
							}
							else
							{
								// Every location is paired with every port name, so 2 locations
								// and 3 port names register the same handler list under 6 keys.
								for (int i = 0; i < locations.length; i++)
								{
									for (int j = 0; j < portNames.length; j++)
									{
										handlerChainInfo = new HandlerChainInfo(locations[i], 
																			    portNames[j]);
										registry.setHandlerInfoList(handlerChainInfo.toString(), 
																	handlerInfoList);
									}
								}
							}
						}
						
					}
				}
			}
			catch(Throwable t)
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, "Unable to construct JAX-RPC client-side handler chain " + client + "\n" + t.toString());
				}
				throw t;
			} 
		}
		
	}
	
	/**
	 * Gets server side handler chain related configuration information and
	 * adds the server side handler chains to HandlerInfoListRegistry
	 * 
	 * @param handlers
	 */
	private void configureServerHandlerChain(Element handlers) throws Throwable
	{
		Element server = DomUtils.getElement(handlers, "server");
		HandlerInfoListRegistry registry = HandlerRepo.current().get();
		if (server != null)
		{
			try 
			{
				Elements handlerChains = DomUtils.getElements(server, "handler-chain");
				Element handlerChain = null;
				
				// no element data is currently being used
				String description = null;
				String displayName = null;
				String handlerChainName = null;
				HandlerInfoList handlerInfoList = null;
				HandlerChainInfo handlerChainInfo = null;
				while (handlerChains.hasMoreElements())
				{
					handlerChain = handlerChains.next();
					description = DomUtils.getString(handlerChain, "description");
					displayName = DomUtils.getString(handlerChain, "display-name");
					handlerChainName = DomUtils.getString(handlerChain, "handler-chain-name");
					handlerInfoList = getHandlerInfoList(handlerChain, "handler");
					// Server chains are keyed by handler-chain-name alone, so two chains with the
					// same name leave only the last one registered.
					handlerChainInfo = new HandlerChainInfo(handlerChainName);
					registry.setHandlerInfoList(handlerChainInfo.toString(), handlerInfoList);
					
				}
			}
			catch(Throwable t)
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, "Unable to construct JAX-RPC server-side handler chain " + server + "\n" + t.toString());
				}
				throw t;
			} 
		}
	}
	
	/** Returns an array of QNames for a given configuration and tag **/
	private QName[] getQNameArray(Element config, String tag)
	{
		Elements qnameElements = DomUtils.getElements(config,tag);
		Element qnameElement = null;
		QName[] qnames = null;
		String namespaceName = null;
		String localName = null;
		List qnameList = new ArrayList();
		while (qnameElements.hasMoreElements())
		{
			qnameElement = qnameElements.next();
			namespaceName = DomUtils.getString(qnameElement, "namespace-name");
			localName = DomUtils.getString(qnameElement, "local-name");
			qnameList.add(new QName(namespaceName, localName));
			
		}
		
		// The array keeps document order and is empty, never null, when no matching tags exist.
		qnames = new QName[qnameList.size()];
		qnameList.toArray(qnames);
		return qnames;
	}
	
	/** Returns an array of String for a given configuration and tag **/
	private String[] getStringArray(Element config, String tag)
	{
		Elements stringElements = DomUtils.getElements(config, tag);
		// A HashSet drops duplicate values but loses document order, so the returned array order
		// is unspecified.
		HashSet stringSet = new HashSet();
		while (stringElements.hasMoreElements())
		{
			stringSet.add(DomUtils.getString(stringElements.next()));
			
		}
		
		String[] strings = new String[stringSet.size()];
		stringSet.toArray(strings);
		return strings;
	}
	
	/** Returns a HandlerInfoList for a given config and tag 
	 * @throws ClassNotFoundException **/
	private HandlerInfoList getHandlerInfoList(Element config, String tag) throws Throwable
	{
		Elements handlers = DomUtils.getElements(config, tag);
		String handlerDescription = null;
		String handlerDisplayName = null;
		String handlerName = null;
		String handlerClass = null;
		Element handler = null;
		HandlerInfoList handlerInfoList = new HandlerInfoList();
		HandlerInfo handlerInfo = null;
		String[] soapRoles = new String[ 0 ];
		while (handlers.hasMoreElements())
		{
			handler = handlers.next();
			
			// description, display name and handler name are read but not used
			handlerDescription = DomUtils.getString(handler, "description");
			handlerDisplayName = DomUtils.getString(handler, "display-name");
			handlerName = DomUtils.getString(handler, "handler-name");
			
			handlerClass = DomUtils.getString(handler, "handler-class");
			Elements initParamElements = DomUtils.getElements(handler, 
					"init-param");
			Element initParam = null;
			String paramName = null;
			String paramValue = null;
			String paramDescription = null;
			HashMap initParams = new HashMap();
			while (initParamElements.hasMoreElements())
			{
				initParam = initParamElements.next();
				
				// the parameter description is read but not used
				paramName = DomUtils.getString(initParam, "param-name");
				paramValue = DomUtils.getString(initParam, "param-value");
				paramDescription = DomUtils.getString(initParam, "description");
				// A repeated param-name keeps the last value.
				initParams.put(paramName, paramValue);
			}
			
			QName[] soapHeaders = getQNameArray(handler, "soap-header");
			// the roles of every handler are collected once each and applied to the whole list
			String[] handlerRoles = getStringArray(handler, "soap-role");
			for (int i = 0; i < handlerRoles.length; i++)
			{
				if (!ArrayUtil.contains(handlerRoles[i], soapRoles))
					soapRoles = (String[]) ArrayUtil.addElement(soapRoles, handlerRoles[i]);
			}
			// A handler class that cannot be loaded throws out of this method, so the caller drops
			// the whole chain.
			handlerInfo = new HandlerInfo(ClassLoaders.loadClass(handlerClass),
										  initParams, 
										  soapHeaders);
			handlerInfoList.add(handlerInfo);
		}
		
		// Roles are left unset when no handler declares any or when there are no handlers at all.
		if (soapRoles.length > 0)
			handlerInfoList.setRoles(soapRoles);
		
		return handlerInfoList;
	}

}
