/*
 * Detail entry that is only a SOAP element view over a DOM element.
 */
package electric.jaxm;

import javax.xml.soap.DetailEntry;

import org.w3c.dom.Element;

final class DetailEntryImpl
	extends SOAPElementImpl
	implements DetailEntry 
{
	
	public DetailEntryImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}

}
