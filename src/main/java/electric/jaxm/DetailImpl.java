/*
 * Wraps a fault's detail DOM element, and creates and lists its child entries as SOAP element
 * views that share the owning message.
 */
package electric.jaxm;

import electric.xml.dom.DomUtils;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;

import org.w3c.dom.Element;

final class DetailImpl
	extends SOAPFaultElementImpl
	implements Detail 
{
	
	public DetailImpl()
	{		
	}
	
	
	public DetailImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}
	
	
	public DetailEntry addDetailEntry( Name name )
	{
		Element element = null;
		// An entry with no namespace URI is added by local name only; otherwise the prefix is
		// declared on the owner document when needed and the entry is added prefixed.
		if (name.getURI() == null)
		{
			element = DomUtils.addElement( getElement(), name.getLocalName() );
		}
		else
		{
			DomUtils.addPotentialNamespacePrefix( getOwnerDocument(), name.getPrefix(), name.getURI() );
			element = DomUtils.addElement( getElement(), name.getPrefix(), name.getLocalName() );
		}
	
		return new DetailEntryImpl( message, element );
	}

	
	public Iterator getDetailEntries()
	{
		return new NodesIterator( message, DomUtils.getElements( getElement() ) );
	}

	public DetailEntry addDetailEntry(QName qname) 
		throws SOAPException
	{
		return null;
	}

}
