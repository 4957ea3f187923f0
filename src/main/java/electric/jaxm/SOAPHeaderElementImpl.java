/*
 * Exposes a header entry's actor and mustUnderstand attributes. It looks them up in the message's
 * envelope namespace and writes them with the prefix bound to that namespace. The actor
 * attribute's name comes from getActorTag.
 */
package electric.jaxm;

import electric.util.string.Strings;
import electric.xml.dom.Attributes;
import electric.xml.dom.DomUtils;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeaderElement;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;

final class SOAPHeaderElementImpl
	extends SOAPElementImpl
	implements SOAPHeaderElement 
{
	

	public SOAPHeaderElementImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}

	
	/**
	 * returns the URI specifying the value of the SOAP:actor attribute
	 */
	
	public String getActor() 
	{
		return DomUtils.getAttributeValue( getElement(), message.message.getEnvelopeNamespace(), getActorTag() );
	}

	
	/**
	 * sets the value of the SOAP:actor attribute
	 */
	
	public void setActor( String actorURI ) 
	{
		DomUtils.setAttribute( getElement(), getPrefix( message.message.getEnvelopeNamespace() ), getActorTag(), actorURI );
	}

	
	/**
	 * returns true if SOAP:mustUnderstand is on, false otherwise
	 */
	
	public boolean getMustUnderstand() 
	{
		String mustUnderstand = DomUtils.getAttributeValue( getElement(), message.message.getEnvelopeNamespace(), "mustUnderstand" );
		// false is the fallback passed to Strings.getBoolean for the attribute value.
		return Strings.getBoolean( mustUnderstand, false );
	}

	
	/**
	 * turns on or off the SOAP:mustUnderstand attribute
	 */
	
	public void setMustUnderstand( boolean mustUnderstand ) 
	{
		// Turning it off removes the attribute instead of writing 0. It matches by local name and
		// envelope namespace, so a same-named attribute in another namespace stays, and only the
		// first match is removed.
		if (!mustUnderstand)
		{
			Attributes attributes =  new Attributes( getElement().getAttributes() );
			Attr attribute;

			while (attributes.hasMoreElements())
			{
				attribute = attributes.next();
				if (attribute.getLocalName().equals( "mustUnderstand" ) &&
						attribute.getNamespaceURI().equals( message.message.getEnvelopeNamespace() ))
				{
					getElement().removeAttributeNode( attribute );
					break;
				}
			}
		}
		else
		{
			// Turning it on writes the value 1 with the envelope prefix.
			DomUtils.setAttribute( getElement(), getPrefix( message.message.getEnvelopeNamespace() ), "mustUnderstand", "1" );
		}		
	}


	public boolean getRelay()
	{
		return false;
	}


	public void setRelay( boolean isRelay ) 
		throws SOAPException
	{
	}


	public String getRole()
	{
		return null;
	}


	public void setRole( String uri )
	{
	}
	
}
