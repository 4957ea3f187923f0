/*
 * Presents the message's body as a SOAPBody, handing fault lookup and creation to the underlying
 * message object reached through message.message. Body entries are built as DOM elements and
 * returned as SOAPBodyElementImpl views that share the same SOAPMessageImpl.
 */
package electric.jaxm;

import electric.xml.dom.DomUtils;

import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

final class SOAPBodyImpl
	extends SOAPElementImpl
	implements SOAPBody 
{
		
	public SOAPBodyImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}

	
	public SOAPFault addFault() 
		throws SOAPException
	{
		// One fault per body: a second call to this overload fails instead of adding another
		// fault.
		if (message.message.getFault() != null)
		{
			throw new SOAPException( "already has fault" );
		}
		
		return new SOAPFaultImpl( message, message.message.addFault() );
	}

	
	public boolean hasFault() 
	{
		return message.message.hasFault();
	}

	
	public SOAPFault getFault() 
	{
		Element fault = message.message.getFault();
		return fault == null ? null : new SOAPFaultImpl( message, fault );
	}


	public SOAPBodyElement addBodyElement( Name name )
		throws SOAPException
	{
		// The new entry goes under the body element obtained from the message; the namespace
		// branch mirrors the one in DetailImpl.addDetailEntry.
		Element body = message.message.getBody();
		Element element = null;
		
		if (name.getURI() == null)
		{
			element = DomUtils.addElement( body, name.getLocalName() );
		}
		else
		{
			DomUtils.addPotentialNamespacePrefix( body.getOwnerDocument(), name.getPrefix(), name.getURI() );
			element = DomUtils.addElement( body, name.getPrefix(), name.getLocalName() );
		}
		return new SOAPBodyElementImpl( message, element );
	}


	public SOAPFault addFault( Name faultCode, String faultString, Locale locale )
		throws SOAPException
	{
		// The fault is created first, then its code and string are written; a null locale writes a
		// fault string with no language attribute.
		SOAPFault fault =new SOAPFaultImpl( message, message.message.addFault() );
		fault.setFaultCode( faultCode );
		fault.setFaultString( faultString, locale );
		return fault;
	}

	
	public SOAPFault addFault( Name faultCode, String faultString )
		throws SOAPException
	{
		return addFault( faultCode, faultString, null );
	}

	
	/**
	 * adds a document to the SOAPBody
	 */
	
	public SOAPBodyElement addDocument( Document document ) 
		throws SOAPException 
	{
		SOAPBodyElement newSOAPBodyElement = null;
		DocumentFragment documentFragment = document.createDocumentFragment();
		Element rootElement = document.getDocumentElement();
		
		// Appending the root to a fragment detaches it from the given document, so the caller's
		// document loses its root, and the deep import then copies it into this body's document. A
		// document without a root element adds nothing and yields null.
		if (rootElement != null)
		{
			// REVISIT: this requires DOM Level 2
			documentFragment.appendChild( rootElement );
			Node replacingNode = getOwnerDocument().importNode( documentFragment, true );
			insertBefore( replacingNode, null );
			// The imported copy was appended last, so the last child is the new entry.
			newSOAPBodyElement = new SOAPBodyElementImpl( message, (Element)getLastChild() );
		}
		return newSOAPBodyElement;
	}

	
	public Document extractContentAsDocument() 
		throws SOAPException
	{
		return null;
	}

	public SOAPBodyElement addBodyElement(QName qname) 
		throws SOAPException
	{
		return null;
	}

	public SOAPFault addFault(QName faultCode, String faultString) 
		throws SOAPException
	{
		return null;
	}

	public SOAPFault addFault(QName faultCode, String faultString, Locale locale) 
		throws SOAPException
	{
		return null;
	}

}
