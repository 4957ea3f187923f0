/*
 * Reads the soapModules configuration and fills a client and a server SOAP module inventory with
 * module definitions and named groups. It then turns a global group, and on the client side also
 * per-WSDL groups, into module lists stored in the registry returned by SOAPModuleRepo.current().
 * config first initializes the current application and sets fallback SOAP factory system
 * properties, and only then reads the XML. Within each side the order matters: modules are added
 * before groups, and groups before the global and WSDL steps, because each later step looks up
 * names the earlier ones stored in the same inventory. Client setup runs before server setup.
 */
package electric.glue.std.config;

import com.talrero.soap.module.ISOAPModuleInventory;
import com.talrero.soap.module.SOAPModuleDesignator;
import com.talrero.soap.module.SOAPModuleInfo;
import com.talrero.soap.module.SOAPModuleInfoGroup;
import com.talrero.soap.module.SOAPModuleInfoList;
import com.talrero.soap.module.SOAPModuleInventory;
import com.talrero.soap.module.SOAPModuleRepo;

import electric.application.Application;
import electric.application.Applications;
import electric.glue.IGLUELoggingConstants;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.product.IConfig;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPFactory;

import org.w3c.dom.Element;

/**
 *  This class configures the SOAP modules on the client and server side
 *    
 */
public class SOAPModuleConfig implements IConfig, IConfigConstants, IGLUELoggingConstants
{
	/** Gets xml configuration for SOAP modules and configures the SOAP
	 * modules for the application **/
	public void config(Element config) throws Throwable
	{
		// The application is initialized before any factory check or inventory access, so the
		// steps below run against an initialized current application.
		Application app = Applications.getCurrentApplication();
	    app.init();
		
	    // Each factory probe only tests whether creation succeeds and discards the instance; on
	    // failure a fallback implementation property is set, but a property that is already set is
	    // left alone even though creation with it failed.
	    try // MessageFactory
		{
			MessageFactory.newInstance();
		} 
		catch (Throwable t)
		{
			if (System.getProperty("javax.xml.soap.MessageFactory") == null)
			{
				System.setProperty("javax.xml.soap.MessageFactory", 
									  "electric.jaxm.MessageFactoryImpl");
			}
		}
		
		try // SOAPConnectionFactory
		{
			SOAPConnectionFactory.newInstance();
		} 
		catch (Throwable t)
		{
			if (System.getProperty("javax.xml.soap.SOAPConnectionFactory") == null)
			{
				System.setProperty("javax.xml.soap.SOAPConnectionFactory", 
									  "electric.jaxm.SOAPConnectionFactoryImpl");
			}
		}
		
		try // SOAPFactory
		{
			SOAPFactory.newInstance();
		} 
		catch (Throwable t)
		{
			if (System.getProperty("javax.xml.soap.SOAPFactory") == null)
			{
				System.setProperty("javax.xml.soap.SOAPFactory", 
									   "electric.jaxm.SOAPFactoryImpl");
			}
		}
		
		// The factory fallbacks above are applied even when there is no soapModules element, so a
		// configuration without modules still gets them.
		Element soapModules = DomUtils.getElement( config, "soapModules");
		
		if (soapModules == null)
			return;
		
		// Server setup runs only after client setup returns, so an exception thrown out of the
		// client side means the server inventory is never configured.
		configureClientInfo(soapModules);
		configureServerInfo(soapModules);
	}
	
	/** Gets client SOAP module configuration info from xml configuration and
	 * creates the client SOAP module inventory and associates SOAP modules with
	 * services as defined in the xml configuration **/
	private void configureClientInfo(Element soapModules) throws Throwable 
	{
		Element client = DomUtils.getElement(soapModules, "client");
		
		if (client == null)
			return;
		
		// The three steps below depend on this order: groups name modules by their name attribute,
		// and the global group is looked up among the groups just added.
		ISOAPModuleInventory clientInventory = SOAPModuleInventory.client();
		configureModules(client, clientInventory);
		configureGroups(client, clientInventory, "client");
		// The designator is built with only the side name and no location, so the global group
		// applies to the whole client side rather than to one WSDL.
		configureGlobal(client, clientInventory, 
					    SOAPModuleDesignator.create("client", null));
		// WSDL associations exist only for the client; the server side has no matching step.
		configureWSDLAssociations(client, clientInventory);
	}
	
	/** Gets server SOAP module configuration info from xml configuration and
	 * creates the server SOAP module inventory and associates SOAP modules with
	 * services as defined in the xml configuration **/
	private void configureServerInfo(Element soapModules) throws Throwable 
	{
		Element server = DomUtils.getElement(soapModules, "server");
		
		if (server == null)
			return;
		
		ISOAPModuleInventory serverInventory = SOAPModuleInventory.server();
		configureModules(server, serverInventory);
		configureGroups(server, serverInventory, "server");
		configureGlobal(server, serverInventory, 
				        SOAPModuleDesignator.create("server", null));
	}
	
	/** Adds the SOAPModuleInfo object for each SOAP module in xml configuration
	 * to SOAP module invetory **/
	private void configureModules(Element config, ISOAPModuleInventory inventory) 
		throws Throwable 
	{
		Elements modules = DomUtils.getElements(config, "module");
		Element module = null;
		SOAPModuleInfo moduleInfo = null;
		String name = null;
		String clazz = null;
		String[] roles = null;
		Map properties = null;
		while (modules.hasMoreElements())
		{
			module = modules.next();
			// Each module is built in its own try block, so a bad class name or unreadable value
			// is logged and only that module is skipped. A group that names it later logs "Unable
			// to locate" when its list is built.
			try
			{
				name = module.getAttribute("name");
				clazz = DomUtils.getString(module, "class");
				double priority = DomUtils.getDouble(module, "priority");
				boolean required = DomUtils.getBoolean(module, "required");
				// Roles pass through a set, so duplicates collapse and their order is not kept.
				roles = getStringArray(module, "role");
				properties = getProperties(module, "property");
				moduleInfo = new SOAPModuleInfo(name, 
											    ClassLoaders.loadClass(clazz),
				                                priority, 
				                                required, 
				                                properties, 
				                                roles, 
				                                null);
				inventory.add(moduleInfo);
			}
			catch(Throwable t)
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, "Unable to construct SOAP Module Info " + module + "\n" + t.toString());
				}
			} 
		}
	}
	
	/** Adds the SOAPModuleInfoGroup objects found in the xml configuration to
	 * the SOAP module invetory 
	 * 
	 * @param config
	 * @param inventory SOAP module inventory
	 * @param type
	 * @throws Throwable
	 */
	private void configureGroups(Element config, ISOAPModuleInventory inventory, String type) 
		throws Throwable 
	{
		Elements groups = DomUtils.getElements(config, "group");
		Element group = null;
		Elements modules = null;
		Element module = null;
		SOAPModuleInfoGroup infoGroup = null;
		Map properties = null;
		String name = null;
		String ref = null;
		// One list is reused for every group and cleared after each copy, so each group receives
		// only the refs of its own module children, in document order.
		List refs = new ArrayList();
		String[] moduleNames = null;
		while (groups.hasMoreElements())
		{
			group = groups.next();
			name = group.getAttribute("name");
			modules = DomUtils.getElements(group, "module");
			while (modules.hasMoreElements())
			{
				module = modules.next();
				ref = module.getAttribute("ref");
				if (ref != null)
				{
					refs.add(ref);
				}
			}
			properties = getProperties(group, "property");
			moduleNames = new String[refs.size()];
			refs.toArray(moduleNames);
			refs.clear();
			infoGroup = new SOAPModuleInfoGroup(name, moduleNames, properties);
			// A group the inventory refuses is logged and skipped, and the remaining groups are
			// still processed.
			try
			{
				inventory.addGroup(infoGroup);
			}
			catch(Throwable t)
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, 
							"Unable to add SOAP Module Info Group (" + group + ")");
				}
			} 
		}
		
	}
	
	/** Gets the global SOAP module group from the xml configuration and
	 * maps its modules to the given designator **/
	private void configureGlobal(Element config, 
								 ISOAPModuleInventory inventory,
								 SOAPModuleDesignator designator) throws Throwable
	{
		String global = config.getAttribute("global");
		// An absent or empty global attribute means no side-wide module list is registered.
		if (global == null || global.length() == 0)
			return;

		SOAPModuleInfoGroup infoGroup = inventory.getGroup(global);
		
		if (infoGroup == null)
		{
			if (Log.isLogging(STARTUP_EVENT))
			{
				Log.log(STARTUP_EVENT,"Unable to locate global SOAP Module " +
						                   "Info Group (" + global + ")\n");
			}
			return;
		}
		
		setSOAPModuleInfoList(designator, infoGroup, inventory);
	}
	
	/** This method associates SOAP modules with services as defined in the 
	 * xml configuration **/
	private void configureWSDLAssociations(Element config, 
										   ISOAPModuleInventory inventory)
		throws Throwable
	{
		Elements wsdls = DomUtils.getElements(config, "wsdl");
		Element wsdl = null;
		String location = null;
		String group = null;
		SOAPModuleDesignator designator = null;
		SOAPModuleInfoGroup infoGroup = null;
		while (wsdls.hasMoreElements())
		{
			wsdl = wsdls.next();
			location = wsdl.getAttribute("location");
			group = wsdl.getAttribute("group");
			// A missing location or group is logged and the entry is skipped.
			if ((location == null) || (location.length() == 0) || (group == null) || (group.length() == 0))
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, 
							    "Unable to construct WSDL to SOAP Module " +
							    "association - location and or group value " +
							    "is absent " + wsdl + "\n");
				}
				continue;
			}
			
			// The group must be defined under the same client element, because only this inventory
			// is searched.
			infoGroup = inventory.getGroup(group);
			
			if (infoGroup == null)
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, 
							 "Unable to locate SOAP Module " +
							 "Info Group (" + group + ")");
				}
				continue;
			}
			
			// The designator is keyed by the WSDL location alone, with no port name, so every port
			// of that WSDL shares the list.
			designator = SOAPModuleDesignator.create(location,
													 (QName) null, 
													 null);
			setSOAPModuleInfoList(designator, infoGroup, inventory);
		}
	}
	
	/** Returns a String[] for a specific tag in xml configuration **/
	private String[] getStringArray(Element config, String tag)
	{
		Elements stringElements = DomUtils.getElements(config, tag);
		// Duplicate element texts collapse, so two role elements both reading "next" give a
		// one-element array in the order the set yields.
		HashSet stringSet = new HashSet();
		while (stringElements.hasMoreElements())
		{
			stringSet.add(DomUtils.getString(stringElements.next()));
			
		}
		
		String[] strings = new String[stringSet.size()];
		stringSet.toArray( strings );
		return strings;
	}
	
	/** Returns a Map of properties given a tag and an xml configuration **/
	private Map getProperties(Element config, String tag)
	{
		Elements propertyElements = DomUtils.getElements(config, tag);
		Element propertyElement = null;
		Map properties = new HashMap();
		String name = null;
		String value = null;
		while (propertyElements.hasMoreElements())
		{
			propertyElement = propertyElements.next();
			name = propertyElement.getAttribute("name");
			// Entries without a name are logged and skipped, while every other property is still
			// kept.
			if (name == null)
			{
				if (Log.isLogging(STARTUP_EVENT))
				{
					Log.log(STARTUP_EVENT, "Unable to construct SOAP Module " +
											   "property - name value is " +
											   "absent (" + propertyElement + ")");
				}
				continue;
			}
			value = DomUtils.getString(propertyElement);
			// When two properties share a name, the later one in the document overwrites the
			// earlier value.
			properties.put(name, value);
		}
		
		return properties;
	}
	
	/** This method maps modules with a service **/
	private void setSOAPModuleInfoList(SOAPModuleDesignator designator, 
									  SOAPModuleInfoGroup infoGroup,
									  ISOAPModuleInventory inventory) 
		throws Throwable
	{
		// The group holds module names only; each name is resolved against this inventory, so a
		// group "sec" referring to "a", "missing" and "b" yields a list of a and b, with one log
		// line for "missing".
		String[] modules = infoGroup.getSOAPModules();
		SOAPModuleInfoList infoList = new SOAPModuleInfoList();
		SOAPModuleInfo moduleInfo = null;
		for (int i = 0; i < modules.length; i++)
		{
			if (modules[i] != null)
			{
				moduleInfo = inventory.get(modules[i]);
				if ( moduleInfo == null)
				{
					if (Log.isLogging(STARTUP_EVENT))
					{
						Log.log(STARTUP_EVENT, "Unable to locate SOAP Module " +
											   "Info (" + modules[i] + ")");
					}
					continue;
				}
				// Group properties are merged into the clone's property map, and a group property
				// replaces a module property of the same name, so the same module can carry
				// different settings in different groups.
				moduleInfo = (SOAPModuleInfo)moduleInfo.clone();
				moduleInfo.getProperties().putAll(infoGroup.getProperties());
				infoList.add(moduleInfo);
				
			}
		}
		
		// The finished list is stored under the designator's string form, which is the global key
		// for configureGlobal and the WSDL location key for configureWSDLAssociations.
		SOAPModuleRepo.current().get().setSOAPModuleInfoList(
				designator.getDesignator(), infoList);
	}

}
