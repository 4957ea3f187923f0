/*
 * Body element view that adds nothing to the SOAP element behaviour over its DOM element.
 */
package electric.jaxm;

import javax.xml.soap.SOAPBodyElement;

import org.w3c.dom.Element;

final class SOAPBodyElementImpl  extends SOAPElementImpl
implements SOAPBodyElement {
	public SOAPBodyElementImpl(SOAPMessageImpl message, Element element) {
		super(message, element);		
	}
}
