/*
 * Registers the Basic Profile conformance module for a service. create reads the descriptor's
 * conformance element and fills in defaults for namespace, level and claim emission. It then
 * passes the values to addServerModule. The server and client add methods build the same property
 * map and claim header. Each adds a module description to the registry inventory, then registers
 * the module name once.
 */
package com.talrero.module.bp;

import com.talrero.soap.module.ISOAPModuleRegistry;
import com.talrero.soap.module.SOAPModuleInfo;

import electric.glue.context.ServiceContext;
import electric.service.descriptor.IInitializer;
import electric.service.descriptor.ServiceDescriptor;
import electric.util.Context;
import electric.util.array.ArrayUtil;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.util.Hashtable;
import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public class BPInitializer implements IInitializer
{

	/**
	 * Read the conformance extensibility element of the service descriptor and, if present, register the server side
	 * Basic Profile SOAP module with the configured namespace, level, roles and claim emission.
	 * 
	 * @see IBPConstants
	 */
	public void create(ServiceDescriptor descriptor, ClassLoader classLoader)
			throws Throwable
	{
		// get the conformance extensibility element
		Element conformanceDecl = descriptor
				.getExtensibilityElement(IBPConstants.CONFORMANCE);

		// if it doesn't have this element, bail
		if (conformanceDecl == null)
		{
			// Without a conformance element no module is registered, so the service runs without
			// Basic Profile checks.
			return;
		}

		String bpNamespace = DomUtils.getTextString(conformanceDecl,
				IBPConstants.CONFORMANCE_NAMESPACE);
		if (bpNamespace == null)
		{
			bpNamespace = IBPConstants.BASIC_PROFILE_NAMESPACE;
		}

		String level = DomUtils.getTextString(conformanceDecl,
				IBPConstants.LEVEL);

		if (level == null)
		{
			// The module matches the level case-insensitively against enforce, reject, ignore and
			// warn; any other text leaves it at IGNORE.
			level = "WARN";
		}

		// Starts empty so a declaration with no role elements still yields a non-null array; each
		// role found is trimmed and appended in document order.
		String[] roles = new String[] {};
		Elements roleElements = DomUtils.getElements(conformanceDecl,
				IBPConstants.ROLE);
		while (roleElements.hasMoreElements())
		{
			roles = (String[]) ArrayUtil.addElement(roles, DomUtils
					.getTrimTextString(roleElements.next()));
		}

		Context context = descriptor.getContext();
		String emitClaims = DomUtils.getTextString(conformanceDecl,
				IBPConstants.EMIT_CLAIMS);
		if (emitClaims == null)
		{
			// Kept as text because the module converts it with Strings.getBoolean, whose own
			// default is also true.
			emitClaims = "true";
		}

		addServerModule(context, bpNamespace, level, roles, emitClaims);
	}

	/** Add the server SOAP module for handling Basic Profile. */
	public static void addServerModule(Context context, String bpNamespace,
			String level, String[] roles, String emitClaims) throws Exception
	{
		ISOAPModuleRegistry soapModuleRegistry = ServiceContext
				.getSOAPModuleRegistry(context);

		Map properties = new Hashtable();
		// Modules registered here always turn off the recursive encodingStyle walk, overriding the
		// module's default of true.
		properties.put(IBPConstants.CHECK_RECURSIVE_ENCODING_STYLES, "false");
		properties.put(IBPConstants.CLAIM_CONFORMANCE, level);
		properties.put(IBPConstants.EMIT_CLAIMS, emitClaims);
		properties.put(IBPConstants.CONFORMANCE_NAMESPACE, bpNamespace);

		// The declared claim header uses the configured namespace, so a custom bp-namespace
		// changes the header name.
		QName[] headers = new QName[]
		{ new QName(bpNamespace, IBPConstants.CONFORMANCE_CLAIM) };

		SOAPModuleInfo module = new SOAPModuleInfo("bp-server",
				ServerBPSOAPModule.class, 1.0, true, properties, roles,
				headers);

		// The inventory entry is added before the name check, so every call adds another
		// description even when the name is already registered.
		soapModuleRegistry.getInventory().add(module);

		// Prevents registering the same module name twice when several services declare
		// conformance.
		if (soapModuleRegistry.contains("bp-server"))
		{
			return;
		}

		soapModuleRegistry.add("bp-server");
	}

	/** Add the client SOAP module for handling Basic Profile. */
	public static void addClientModule(Context context, String bpNamespace,
			String level, String[] roles, String emitClaims) throws Exception
	{
		// Mirrors addServerModule but registers ClientBPSOAPModule under the name bp-client.
		ISOAPModuleRegistry soapModuleRegistry = ServiceContext
				.getSOAPModuleRegistry(context);

		Map properties = new Hashtable();
		properties.put(IBPConstants.CHECK_RECURSIVE_ENCODING_STYLES, "false");
		properties.put(IBPConstants.CLAIM_CONFORMANCE, level);
		properties.put(IBPConstants.EMIT_CLAIMS, emitClaims);
		properties.put(IBPConstants.CONFORMANCE_NAMESPACE, bpNamespace);

		QName[] headers = new QName[]
		{ new QName(bpNamespace, IBPConstants.CONFORMANCE_CLAIM) };

		SOAPModuleInfo module = new SOAPModuleInfo("bp-client",
				ClientBPSOAPModule.class, 1.0, true, properties, roles, headers);

		soapModuleRegistry.getInventory().add(module);

		if (soapModuleRegistry.contains("bp-client"))
		{
			return;
		}

		soapModuleRegistry.add("bp-client");
	}
}
