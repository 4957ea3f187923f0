/*
 * wraps the envelope element and reaches the header and body through the internal message instead
 * of scanning children, making a fresh wrapper on each call; addHeader and addBody throw when the
 * part already exists.
 */
package electric.jaxm;

import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;

import org.w3c.dom.Element;

/**
 * SAAJ view of the envelope; header and body are those of the wrapped message.
 */
final class SOAPEnvelopeImpl
	extends SOAPElementImpl
	implements SOAPEnvelope
{
	public SOAPEnvelopeImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}


	public Name createName( String localName, String prefix, String uri )
	{
		return new NameImpl( localName, prefix, uri );
	}


	public Name createName( String localName )
	{
		return new NameImpl( localName, null, null );
	}


	public SOAPHeader getHeader()
	{
		Element header = message.message.getHeader();
		// each call makes a new wrapper, so two calls give different objects over the same
		// element.
		return header == null ? null : new SOAPHeaderImpl( message, header );
	}


	public SOAPBody getBody()
	{
		Element body = message.message.getBody();
		return body == null ? null : new SOAPBodyImpl( message, body );
	}


	public SOAPHeader addHeader()
		throws SOAPException
	{
		if (message.message.getHeader() != null)
			throw new SOAPException( "already has header" );

		// the internal message creates the header element itself.
		return new SOAPHeaderImpl( message, message.message.addHeader() );
	}


	public SOAPBody addBody()
		throws SOAPException
	{
		if (message.message.getBody() != null)
			throw new SOAPException( "already has body" );

		// the body takes the prefix bound to the envelope namespace here; the cast holds because
		// wrap gives a body wrapper for a Body element in the envelope namespace.
		return (SOAPBody) addChildElement( "Body", getPrefix( getNamespaceURI() ), getNamespaceURI() );
	}
}
