package electric.jaxm;

import javax.xml.soap.SOAPFaultElement;

import org.w3c.dom.Element;

/**
 * SAAJ view of a child element of a fault.
 */
class SOAPFaultElementImpl
	extends SOAPElementImpl
	implements SOAPFaultElement
{
	SOAPFaultElementImpl()
	{
	}


	public SOAPFaultElementImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}
}
