package com.talrero.module.bp;

import com.talrero.module.bp.violations.Violation;

import electric.jaxm.SOAPMessageHelper;
import electric.soap.wsdl.SOAPOperation;
import electric.util.array.ArrayUtil;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.wsdl.Message;
import electric.wsdl.MessageDecl;
import electric.wsdl.Part;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.io.schema.SchemaElement;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;

/**
 * Collects Basic Profile violations for one message; create one instance per message because
 * violations only accumulate.
 */
public class MessageConformanceChecker
{

	private boolean checkRecursiveEncodingStyle;
	
	/**
	 * Starts empty rather than null, so callers can test the length without a null check.
	 */
	private Violation[] violations = new Violation[0];
	
	private SOAPOperation operation;

	public MessageConformanceChecker()
	{
		super();
	}

	public MessageConformanceChecker(boolean checkRecursiveEncodingStyle, final SOAPOperation operation)
	{
		this.checkRecursiveEncodingStyle = checkRecursiveEncodingStyle;
		this.operation = operation;
	}

	/** Return a list of the violations. */
	public Violation[] getViolations()
	{
		return this.violations;
	}

	/**
	 * Add a violation.
	 * 
	 * @param requirementID
	 *            the 'R' number (e.g. R1005)
	 * @param msg
	 *            description of the violation
	 */
	public void addViolation(String requirementID, String msg)
	{
		addViolation(new Violation(requirementID, msg));
	}

	public void addViolation(Violation violation)
	{
		this.violations = (Violation[]) ArrayUtil.addElement(this.violations,
				violation);
	}

	/**
	 * Run all conformance checks on the message; the violations found are available from getViolations().
	 * 
	 * @return true
	 */
	public boolean checkConformance(SOAPMessage msg, String conformanceNamespace)
	{
		
		try
		{
			// Checks run in a fixed order and all feed the same list; a SOAPException stops the
			// remaining checks but keeps the violations found so far.
			checkEncodingStyle(msg, this.operation);

			checkDTDs(msg);

			checkPIs(msg);

			checkNamespaceQualification(msg, this.operation);

			checkEnvelopeStructure(msg);

			checkMustUnderstands(msg);

			checkSOAPAction(msg);
		}
		catch (SOAPException ex)
		{
			Log.logException(ex);
		}

		// Always true; callers must inspect getViolations for the result.
		return true;
	}

	// **************************************************
	// Conformance checks
	// **************************************************

	/** Bad Rs are 1014. */
	private void checkNamespaceQualification(SOAPMessage msg,
			SOAPOperation operation) throws SOAPException
	{
		Element body = SOAPMessageHelper.getImplementation(msg).getBody();

		Element call = DomUtils.getFirstElement(body);

		// An empty body has no child element whose namespace could be checked.
		if (call == null)
		{
			return;
		}

		String actualNamespace = call.getNamespaceURI();
		
		if (actualNamespace == null)
		{
			// The missing namespace is recorded and checking continues, so with an operation
			// present R1014 can be added twice.
			addViolation(new Violation("R1014", "The children of the soap:Body element in an ENVELOPE MUST be namespace qualified."));
		}
		
		if (operation == null)
		{
			Log.log(IBPConstants.PROFILE_EVENT, "Could not verify namespace conformance, soap " +
					"operation does not exist.");
			return;
		}

		String expectedNamespace = getExpectedNamespace(operation);

		// check that the expected namespace matches what the user
		// put into their envelope
		if (expectedNamespace != null && !(expectedNamespace.equals(actualNamespace)))
		{
			addViolation(new Violation("R1014", "The namespace of the message does not match the namespace expected by the operation."));
		}
	}

	/** Bad Rs are 1005, 1006. */
	private void checkEncodingStyle(SOAPMessage msg, SOAPOperation operation) throws SOAPException
	{
		String soapNamespace = "http://schemas.xmlsoap.org/soap/envelope/";

		electric.soap.SOAPMessage soapMessage = SOAPMessageHelper
				.getImplementation(msg);

		// check for encoding style on envelope
		if (soapMessage.getEncodingStyle() != null)
		{
			// The same R1005 can be reported twice when the message's own encoding style and the
			// envelope attribute both exist.
			addViolation(new Violation("R1005", "An ENVELOPE MUST NOT contain soap:encodingStyle attributes on any of "
					+ "the elements whose namespace name is \"http://schemas.xmlsoap.org/soap/envelope/\"."));
		}

		// check for encoding style on body
		if (DomUtils.getAttributeValue(soapMessage.getBody(), soapNamespace,
				"encodingStyle") != null)
		{
			addViolation(new Violation("R1006", "An ENVELOPE MUST NOT contain soap:encodingStyle attributes on any element"
					+ " that is a child of soap:Body."));
		}

		// check that encodingStyle is not on soap:Envelope
		if (DomUtils.getAttributeValue(soapMessage.getEnvelope(), soapNamespace,
				"encodingStyle") != null)
		{
			addViolation(new Violation("R1005", "An ENVELOPE MUST NOT contain soap:encodingStyle attributes on any of "
					+ "the elements whose namespace name is \"http://schemas.xmlsoap.org/soap/envelope/\"."));
		}

		// for good measure do a recursive check...
		if (this.checkRecursiveEncodingStyle)
		{
			checkRecursiveEncodingStyle(
				SOAPMessageHelper.getImplementation(msg).getEnvelope(),
				soapNamespace);
		}
	}

	/**
	 * Utility function for checking encoding style recursively on an envelope. Returns false once a violation has been
	 * found.
	 */
	private boolean checkRecursiveEncodingStyle(Element element,
			String soapNamespace)
	{
		// Walks the whole envelope depth first and stops at the first hit, so at most one R1006
		// comes from this walk.
		if (element.hasAttributeNS(soapNamespace, "encodingStyle"))
		{
			addViolation(new Violation("R1006", "An ENVELOPE MUST NOT contain soap:encodingStyle attributes on any element"
					+ " that is a child of soap:Body."));
			return false;
		}

		Elements children = DomUtils.getElements(element);

		while (children.hasMoreElements())
		{
			Element child = children.next();

			if (!checkRecursiveEncodingStyle(child, soapNamespace))
			{
				return false;
			}
		}

		return true;
	}

	/** Check for Document Type Declarations within the message. */
	private void checkDTDs(SOAPMessage msg) throws SOAPException
	{
		Document doc = SOAPMessageHelper.getImplementation(msg).getDocument();

		if (doc.getDoctype() != null)
		{
			addViolation("R1008", "An Envelope MUST NOT contain a Document Type Declaration.");
		}
	}

	/** Check for Processing Instructions among the children of the document. */
	private void checkPIs(SOAPMessage msg) throws SOAPException
	{
		Document doc = SOAPMessageHelper.getImplementation(msg).getDocument();

		NodeList children = doc.getChildNodes();

		// Only top-level document children are examined, and one R1009 is reported however many
		// instructions there are.
		for (int i = 0; i < children.getLength(); i++)
		{
			Node child = children.item(i);

			if (child instanceof ProcessingInstruction)
			{
				addViolation("R1009", "An Envelope MUST NOT contain Processing Instructions.");
				return;
			}
		}
	}

	// helper function for checkEnvelopeStructure
	private Element getChildWithNamespace(Elements children,
			String soapNamespace)
	{
		// Consumes the shared iterator: every element before the returned one is passed over and
		// reported as R9980, and callers continue from where this stops.
		while (children.hasMoreElements())
		{
			Element child = children.next();

			if (child.getNamespaceURI() == null)
			{
				addViolation("R9980", "An ENVELOPE MUST conform to the structure specified in SOAP 1.1 Section 4, "
						+ "\"SOAP Envelope\" (subject to amendment by the Profile).");
				continue;
			}

			else if (soapNamespace.equals(child.getNamespaceURI()))
			{
				return child;
			}

			else
			{
				addViolation("R9980", "An ENVELOPE MUST conform to the structure specified in SOAP 1.1 Section 4, "
						+ "\"SOAP Envelope\" (subject to amendment by the Profile).");
			}
		}

		return null;
	}

	/** Make sure the envelope conforms to the SOAP 1.1 restrictions plus BP restrictions. */
	private void checkEnvelopeStructure(SOAPMessage msg) throws SOAPException
	{
		checkAttributes(msg);

		String namespace = "http://schemas.xmlsoap.org/soap/envelope/";

		Element envelope = SOAPMessageHelper.getImplementation(msg)
				.getEnvelope();

		Elements children = DomUtils.getElements(envelope);

		Element child = getChildWithNamespace(children, namespace);
		if (child == null)
		{
			// With no namespace-qualified SOAP element at all, structure checking ends here.
			addViolation("R9980", "An ENVELOPE MUST conform to the structure specified in SOAP 1.1 Section 4, \"SOAP Envelope\"."  
					+ "  It must contain a Body element.");
			return;
		}
		
		// if there is a soap:Header then let's walk past it
		if (child.getLocalName().equals("Header"))
		{
			// make sure we advance one more namespace qualified soap element
			child = getChildWithNamespace(children, namespace);
			if (child == null)
			{
				addViolation("R9980", "An ENVELOPE MUST conform to the structure specified in SOAP 1.1 Section 4,"
						+ " \"SOAP Envelope\".  It must contain a Body element.");
				return;
			}
			
			if (child.getLocalName().equals("Header"))
			{
				addViolation("R9980", "An ENVELOPE MUST conform to the structure specified in SOAP 1.1 Section 4,"
						+ " \"SOAP Envelope\".  The SOAP Envelope MUST contain at most one Header element."
						+ " Multiple headers should be children of the same element.");
				// Further extra Header elements are not reported again; the loop below just skips
				// them while looking for Body.
				child = getChildWithNamespace(children, namespace);
			}
		}

		// find the body tag
		while (child != null)
		{
			// Non-Body SOAP elements before Body are skipped without a violation.
			if (child.getLocalName().equals("Body"))
			{
				break;
			}

			child = getChildWithNamespace(children, namespace);
		}

		// bad Rs are 9980
		if (child == null)
		{
			addViolation("R9980", "An ENVELOPE MUST conform to the structure specified in SOAP 1.1 Section 4, \"SOAP Envelope\".  "
					+ "It must contain a Body element.");
			return;
		}

		// if there are more elements after body then we
		// need to know about them.
		if (children.hasMoreElements())
		{
			// Any element after Body counts, whatever its namespace, because it is only tested for
			// existence.
			addViolation("R1011", "An ENVELOPE MUST NOT have any element children of soap:Envelope following the soap:Body element.");
		}
	}

	/** Check attributes on envelope, header and body elements. */
	private void checkAttributes(SOAPMessage msg)
	{
		final String namespace = "http://schemas.xmlsoap.org/soap/envelope/";

		electric.soap.SOAPMessage soapMessage = SOAPMessageHelper
				.getImplementation(msg);

		// test the envelope
		checkAttributes(soapMessage.getEnvelope().getAttributes(), namespace);

		// test the body
		checkAttributes(soapMessage.getBody().getAttributes(), namespace);

		// test the header
		if (soapMessage.getHeader() != null)
		{
			checkAttributes(soapMessage.getHeader().getAttributes(), namespace);
		}
	}

	private void checkAttributes(NamedNodeMap attributes, String soapNamespace)
	{
		for (int i = 0; i < attributes.getLength(); i++)
		{
			Attr attr = (Attr) attributes.item(i);

			// R1032 if the attribute is in the soap namespace then add a
			// violation
			if (soapNamespace.equals(attr.getNamespaceURI()))
			{
				// One R1032 is added for every SOAP-namespace attribute found.
				addViolation("R1032", "The soap:Envelope, soap:Header, and soap:Body "
						+ " elements in an ENVELOPE MUST NOT have attributes in the namespace "
						+ "\"http://schemas.xmlsoap.org/soap/envelope/\".");
			}

			// R1033: An ENVELOPE SHOULD NOT contain the namespace
			// declaration xmlns:xml="http://www.w3.org/XML/1998/namespace"
			if (DomUtils.isNamespace(attr) && attr.getLocalName()
					.equalsIgnoreCase("xml"))
			{
				addViolation("R1033", "An ENVELOPE SHOULD NOT contain the namespace declaration "
						+ "xmlns:xml=\"http://www.w3.org/XML/1998/namespace\".");
			}
		}
	}

	/**
	 * Checks bad values of the mustUnderstand attribute. Checks: R1013
	 */
	private void checkMustUnderstands(SOAPMessage msg) throws SOAPException
	{
		electric.soap.SOAPMessage soapMessage = SOAPMessageHelper
				.getImplementation(msg);

		Element header = soapMessage.getHeader();

		// if there is no header then jsut bail
		if (header == null)
		{
			return;
		}

		Elements children = DomUtils.getElements(header);

		while (children.hasMoreElements())
		{
			Element child = children.next();

			String mustUnderstand = DomUtils.getAttributeValue(child,
					"http://schemas.xmlsoap.org/soap/envelope/",
					"mustUnderstand");

			// if there are must understand values that aren't 1 or 0
			if (mustUnderstand != null)
			{
				// Only the exact strings "0" and "1" pass, so "true" or " 1" are violations;
				// checking stops at the first bad value.
				if (!("0".equals(mustUnderstand) || "1".equals(mustUnderstand)))
				{
					addViolation("R1013", "An ENVELOPE containing a soap:mustUnderstand attribute MUST only use the lexical forms "
									+ "\"0\" and \"1\".");
					return;
				}
			}
		}
	}

	/** Adds a violation if the SOAPAction is not quoted. Bad Rs are 1109. */
	private void checkSOAPAction(SOAPMessage msg)
	{
		electric.soap.SOAPMessage soapRequest = SOAPMessageHelper
				.getImplementation(msg);

		// check for a soap action
		String soapAction = soapRequest.getSOAPAction();

		// An absent SOAPAction is accepted; only a present but unquoted value is a violation.
		if (soapAction != null && !Strings.isQuoted(soapAction))
		{
			addViolation("R1109", "The value of the SOAPAction HTTP header field in a HTTP request MESSAGE MUST be a quoted string.");
		}
	}

	// **************************************************
	// Helper Functions
	// **************************************************

	private String getExpectedNamespace(SOAPOperation operation)
	{
		// RPC operations use the namespace of the input
		if (operation.isRPC())
		{
			return operation.getInput().getNamespace();
		}

		// For document style, the expected namespace is that of the schema element of the first
		// part of the input message; an input message with no parts cannot yield one.
		MessageDecl messageDecl = operation.getInput().getMessageDecl();

		Message message = messageDecl.getMessage();

		// writeWSDL writes the message into a temporary element whose result is never read.
		Element wsdl = DomUtils.getTempElement("wsdl");
		message.writeWSDL(wsdl);

		if (message.getPartCount() == 0 || message.getPart(0).getSchemaElement() == null)
		{
			return null;
		}

		Part part = message.getPart(0);

		SchemaElement element = part.getSchemaElement();

		String expectedNamespace = element.getNamespace();

		return expectedNamespace;
	}
}
