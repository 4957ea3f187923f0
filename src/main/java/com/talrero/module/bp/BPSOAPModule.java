package com.talrero.module.bp;

import com.talrero.module.bp.violations.IViolationHandler;
import com.talrero.module.bp.violations.LoggingViolationHandler;
import com.talrero.module.bp.violations.Violation;
import com.talrero.soap.context.MessageExchangeContext;
import com.talrero.soap.module.SOAPModule;
import com.talrero.soap.module.SOAPModuleInfo;

import electric.jaxm.SOAPMessageHelper;
import electric.soap.wsdl.SOAPOperation;
import electric.util.classloader.ClassLoaders;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.xml.dom.DomUtils;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * Intercept requests and responses and enforce basic profile conformance. Enforcement options are: enforce, reject,
 * ignore and warn. When receiving a message from a remote endpoint we look for a BasicProfile conformance claim in the
 * SOAP envelope; if none is found Basic Profile is assumed, and the message content is validated against it.
 * 
 * When we send a message we test it for BP conformance. If it is conformant we add a conformance claim to the message.
 * 
 * @see IBPConstants
 */

public abstract class BPSOAPModule extends SOAPModule
{

	/**
	 * Defaults to IGNORE until init runs, so a module that was never initialised skips all
	 * receive-side checks.
	 */
	private int state = IBPConstants.IGNORE;

	private IViolationHandler violationHandler;

	private String conformanceNamespace;

	private boolean checkRecursiveEncodingStyle;

	private boolean emitClaims;
	
	/**
	 * Initialize the SOAPModule, <code>info</code> may contain properties that are pulled in by the module
	 * configuration.
	 */
	public void init(SOAPModuleInfo info)
	{
		super.init(info);

		Map properties = info.getProperties();

		// PROPERTY: checkRecursiveEncodingStyle
		// DESCRIPTION: if true, then we do a recursive search for the occurrence of soap:encodingStyle attributes
		// REQUIRED: false
		// VALUES: true, false
		// DEFAULT: true
		this.checkRecursiveEncodingStyle = Strings
				.getBoolean((String) properties
						.get(IBPConstants.CHECK_RECURSIVE_ENCODING_STYLES),
						true);

		// PROPERTY: emitClaims
		// DESCRIPTION: if true, then a conformance claim will be emitted when we send a message that is
		// basic profile conformant
		// REQUIRED: false
		// VALUES: true, false
		// DEFAULT: true
		this.emitClaims = Strings.getBoolean((String) properties
				.get(IBPConstants.EMIT_CLAIMS), true);

		// PROPERTY: bp-namespace
		// DESCRIPTION: the namespace used for the conformance claim added to the messages that we send.
		// REQUIRED: false
		// VALUES: string representing uri (e.g. http://ws-i.org/profiles/basic/1.1)
		// DEFAULT: http://ws-i.org/profiles/basic/1.1
		this.conformanceNamespace = (String) properties
				.get(IBPConstants.CONFORMANCE_NAMESPACE);
		
		// if none is specified then we use the WS-I basic profile namespace
		if (conformanceNamespace == null)
		{
			this.conformanceNamespace = IBPConstants.BASIC_PROFILE_NAMESPACE;
		}

		// PROPERTY: claimConformance
		// DESCRIPTION: tells the service how to handle received messages that lack conformance claims or violate them.
		// REQUIRED: false
		// VALUES: enforce, ignore, reject, warn
		// DEFAULT: IGNORE
		String claimConformance = (String) properties
				.get(IBPConstants.CLAIM_CONFORMANCE);

		// An unrecognised claimConformance value leaves state unchanged, which is IGNORE after
		// construction.
		if (claimConformance == null)
		{
			this.state = IBPConstants.IGNORE;
		}
		else if (claimConformance.equalsIgnoreCase("enforce"))
		{
			this.state = IBPConstants.ENFORCE;
		}
		else if (claimConformance.equalsIgnoreCase("reject"))
		{
			this.state = IBPConstants.REJECT;
		}
		else if (claimConformance.equalsIgnoreCase("ignore"))
		{
			this.state = IBPConstants.IGNORE;
		}
		else if (claimConformance.equalsIgnoreCase("warn"))
		{
			this.state = IBPConstants.WARN;
		}

		// PROPERTY: violationHandler
		// DESCRIPTION: specifies a class name to handle a conformance claim violation
		// REQUIRED: false
		// VALUES: fully qualified class name for a class that implements IViolationHandler
		// DEFAULT: null
		String handlerClassName = (String) properties
				.get(IBPConstants.VIOLATION_HANDLER);

		// A handler class that cannot be loaded, instantiated or cast is only logged; the logging
		// handler below replaces it.
		try
		{
			if (handlerClassName != null)
			{
				Class handlerClass = ClassLoaders
						.loadClass(handlerClassName);
				this.violationHandler = (IViolationHandler) handlerClass
						.newInstance();
			}
		}
		catch (Exception ex)
		{
			Log.logException(ex);
		}

		// Guarantees violationHandler is never null after init, so WARN mode can always report.
		if (this.violationHandler == null)
		{
			this.violationHandler = new LoggingViolationHandler();
		}

	}

	/** Doesn't do anything. */
	public void destroy()
	{

	}

	/**
	 * Use the fault message stored in the context, if any, as the response.
	 * 
	 * @return true
	 */
	public boolean handleFault(MessageExchangeContext ctx)
	{
		// Returns true even when no fault message is stored, leaving the existing response
		// untouched.
		SOAPMessage msg = (SOAPMessage) ctx.getProperty("faultMessage");
		if (msg != null)
		{
			ctx.setResponse(msg);
		}

		return true;
	}

	/**
	 * Validate that the message we are receiving adheres to the claims that it makes. If it does not claim conformance
	 * and claims are required then create a SOAP fault stating as much.
	 * 
	 * @param msg
	 *            The SOAP message
	 * @param ctx
	 *            the MessageExchangeContext describing the message exchange between the client and server
	 * @return true if processing should continue, false if the message was rejected and processing should stop
	 * @throws SOAPException
	 *             if something goes wrong
	 */
	public boolean handleReceiver(SOAPMessage msg, MessageExchangeContext ctx)
			throws SOAPException
	{
		// if we aren't going to deal with any conformance claims then bail
		if (this.state == IBPConstants.IGNORE)
		{
			return true;
		}
				
		// The claim header is looked up only in the fixed Basic Profile namespace, not in the
		// configured conformanceNamespace.
		electric.soap.SOAPMessage message = SOAPMessageHelper
				.getImplementation(msg);

		// attempt to find basic profile claim header
		Element conformanceClaim = message
				.getHeaderElement(IBPConstants.BASIC_PROFILE_NAMESPACE,
						IBPConstants.CONFORMANCE_CLAIM);

		// Null claim falls back to assuming Basic Profile, so a message without a claim is still
		// checked unless the mode is REJECT.
		String conformanceURI = null;

		// if there's no conformance claim then we'll assume basic profile, our
		// check will reveal whether or not we assumed correctly
		if (conformanceClaim == null)
		{
			// if we need an explicit claim then bail
			if (state == IBPConstants.REJECT)
			{
				SOAPMessage fault = createFault(
						"This message did not claim Basic Profile conformance.",
						new Violation[] {});
				ctx.setResponse(fault);
				return false;
			}

			conformanceURI = IBPConstants.BASIC_PROFILE_NAMESPACE;
		}
		else
		{
			// A claim with no conformsTo attribute yields null here and is then treated as a
			// non-Basic-Profile claim.
			conformanceURI = DomUtils.getAttributeValue(
					conformanceClaim,
					IBPConstants.CONFORMS_TO);
		}

		// Only REJECT turns an unknown claim into a fault; other modes accept the message without
		// checking its content.
		if (!IBPConstants.BASIC_PROFILE_NAMESPACE
				.equals(conformanceURI))
		{
			// if we need to understand a claim but we don't understand this
			// claim then bail.
			if (state == IBPConstants.REJECT)
			{
				SOAPMessage fault = createFault(
						"This message did not claim Basic Profile conformance.",
						new Violation[] {});
				ctx.setResponse(fault);
				return false;
			}

			// the claim is not for Basic Profile, accept the message without checking it
			return true;
		}

		// The target operation may be null; the checker then skips the namespace comparison
		// against the operation.
		MessageConformanceChecker checker = new MessageConformanceChecker(
				checkRecursiveEncodingStyle, 
				(SOAPOperation) ctx.getTargetOperation());

		checker.checkConformance(msg, conformanceURI);

		Violation[] violations = checker.getViolations();

		// if we've found some violations
		if (violations.length > 0)
		{
			// if we are in enforce or reject mode then we need to bail
			switch (state)
			{
				// REJECT and ENFORCE both fault on violations; they differ only in how a missing
				// or foreign claim is handled above.
				case IBPConstants.REJECT :
				case IBPConstants.ENFORCE :
					SOAPMessage fault = createFault(
							"This message was not Basic Profile conformant.",
							violations);
					ctx.setResponse(fault);

					// bail
					return false;
				case IBPConstants.WARN :
					this.violationHandler.handleViolations(violations, msg);
					break;
				// IGNORE cannot reach here because of the early return, so violations are silently
				// dropped only for unknown states.
				default :
					break;
			}
		}

		// continue processing the message
		return true;
	}

	/**
	 * Check the conformance of the message we are sending. If it has no violations and claims are emitted then add a
	 * conformance claim to it.
	 * 
	 * @param msg
	 *            The SOAP message
	 * @param ctx
	 *            the MessageExchangeContext describing the message exchange between the client and server
	 * @return true
	 * @throws SOAPException
	 *             if something goes wrong
	 */
	public boolean handleSender(SOAPMessage msg, MessageExchangeContext ctx)
			throws SOAPException
	{
		// Outgoing messages are checked in every mode, including IGNORE; the state only governs
		// incoming messages.
		MessageConformanceChecker checker = new MessageConformanceChecker(
				checkRecursiveEncodingStyle, 
				(SOAPOperation) ctx.getTargetOperation());

		checker.checkConformance(msg, this.conformanceNamespace);

		Violation[] violations = checker.getViolations();

		// A conformant message gets a claim only when emitClaims is true; a non-conformant one is
		// sent unchanged without a claim.
		if (violations.length == 0)
		{
			// add conformance claim
			if (emitClaims)
			{
				addConformanceClaim(msg);
			}

			// no violations found, this is good stuff
			return true;
		}
		
		return true;
	}

	/** Will add a Basic Profile conformance claim to the soap header. */
	private void addConformanceClaim(SOAPMessage msg)
	{
		electric.soap.SOAPMessage soapMessage = SOAPMessageHelper
				.getImplementation(msg);

		// The claim uses conformanceNamespace both as the header namespace and as the conformsTo
		// value, with the "bp" prefix.
		Element conformance = soapMessage.addHeaderElement(
				this.conformanceNamespace,
				IBPConstants.BP_PREFIX,
				IBPConstants.CONFORMANCE_CLAIM);

		DomUtils.setAttribute(conformance,
				IBPConstants.CONFORMS_TO,
				this.conformanceNamespace);
	}

	/** Return a SOAPFault the describes the problems with the SOAPMessage. */
	public SOAPMessage createFault(String message, Violation[] violations)
			throws SOAPException
	{
		// Builds a fresh message, so the fault carries none of the original headers or body.
		MessageFactory factory = MessageFactory.newInstance();
		SOAPFactory fFactory = SOAPFactory.newInstance();

		SOAPMessage fMessage = factory.createMessage();

		SOAPBody fBody = fMessage.getSOAPPart().getEnvelope().getBody();

		SOAPFault fault = fBody.addFault();
		fault.setFaultCode("soap:Client");
		fault.setFaultString(message);

		Detail detail = fault.addDetail();

		Name detailEntryName = fFactory.createName(
				"violation",
				"webm-bp",
				"http://talrero.com/basic-profile/");

		Name detailAttrName = fFactory.createName("requirement");

		// One detail entry per violation; an empty array yields a fault with an empty detail
		// element.
		for (int i = 0; i < violations.length; i++)
		{
			Violation violation = violations[i];

			DetailEntry detailEntry = detail.addDetailEntry(detailEntryName);

			detailEntry
					.addAttribute(detailAttrName, violation.getRequirementId());

			detailEntry.addTextNode(violation.getMessage());
		}

		// saveChanges makes the new body part of the message before it is handed to the caller.
		fMessage.saveChanges();

		return fMessage;
	}
	
	/**
	 * Marks the Basic Profile claim header as understood, so a mustUnderstand claim does not cause
	 * a fault by itself.
	 */
	public QName[] getUnderstandHeaders() 
	{
		return new QName[] { new QName(IBPConstants.BASIC_PROFILE_NAMESPACE, IBPConstants.CONFORMANCE_CLAIM) };
	}

}
