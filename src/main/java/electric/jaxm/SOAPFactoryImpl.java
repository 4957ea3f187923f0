/*
 * builds each element as the root of a fresh document and wraps it through one private SOAP 1.1
 * message, which serves only for wrap and for its envelope namespace; no element is put into that
 * message's own document. a fault therefore gets the SOAP 1.1 envelope namespace whatever message
 * it is added to later.
 */
package electric.jaxm;

import electric.xml.dom.DomUtils;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * makes SOAP 1.1 elements outside a message, each in a document of its own; adding one to a
 * message element copies it there.
 */
public class SOAPFactoryImpl
	extends SOAPFactory
{
	/**
	 * a null version makes a SOAP 1.1 message; its envelope namespace decides how wrap types
	 * elements and which namespace faults get.
	 */
	private final SOAPMessageImpl message = new SOAPMessageImpl( (String) null );

	public SOAPElement createElement( Name name )
	{
		return createElement( name.getLocalName(), name.getPrefix(), name.getURI() );
	}


	public SOAPElement createElement( String localName )
	{
		// with no uri the element is in no namespace, so wrap gives a plain element wrapper.
		return (SOAPElement) message.wrap( newElement( localName, null, null ) );
	}


	public SOAPElement createElement( String localName, String prefix, String uri )
	{
		return (SOAPElement) message.wrap( newElement( localName, prefix, uri ) );
	}


	public Detail createDetail()
	{
		return new DetailImpl( message, newElement( "detail", null, null ) );
	}


	public SOAPFault createFault()
	{
		// the fault is built in the envelope namespace under the fixed prefix soap.
		return new SOAPFaultImpl( message, newElement( "Fault", "soap", message.message.getEnvelopeNamespace() ) );
	}


	public SOAPFault createFault( String reason, QName code )
		throws SOAPException
	{
		SOAPFault fault = createFault();
		// the QName's prefix and uri carry over into the Name given to setFaultCode.
		fault.setFaultCode( new NameImpl( code.getLocalPart(), code.getPrefix(), code.getNamespaceURI() ) );
		fault.setFaultString( reason );
		return fault;
	}


	public Name createName( String localName, String prefix, String uri )
	{
		return new NameImpl( localName, prefix, uri );
	}


	public Name createName( String localName )
	{
		return new NameImpl( localName, null, null );
	}


	/**
	 * the root of a document of its own, declaring its own prefix
	 */
	private Element newElement( String localName, String prefix, String uri )
	{
		boolean qualified = prefix != null && prefix.length() > 0;
		Document document = DomUtils.newDocument();
		// an empty uri becomes null, so the element is in no namespace and gets no declaration.
		Element element = (Element) document.appendChild( document.createElementNS( uri == null || uri.length() == 0 ? null : uri, qualified ? prefix + ":" + localName : localName ) );
		// a root has no ancestor to inherit a declaration from, so it is declared on the element;
		// e.g. ("a", "p", "urn:x") gives p:a with p declared as urn:x on it.
		if (uri != null && uri.length() > 0)
			DomUtils.setNamespace( element, qualified ? prefix : "", uri );

		return element;
	}
}
