/*
 * Reads and writes a fault's code, string, actor and detail as DOM children of the fault element,
 * in the layout chosen by the message's envelope namespace. Several lookups create missing wrapper
 * elements on the way. In SOAP 1.2, fetching the fault code adds Code and Value, and reading a
 * fault string adds an empty Reason. Locale-aware fault strings match Text elements by their
 * xml:lang tag, which is converted to and from Java locales through iContext.
 */
package electric.jaxm;

import com.softwareag.g11n.util.iContext;

import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.util.Iterator;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.soap.Detail;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;

import org.w3c.dom.Element;

/**
 * Every method branches on the envelope namespace. SOAP 1.2 uses namespaced Code/Value,
 * Reason/Text, Detail and Role elements. Otherwise it uses unqualified faultcode, faultstring,
 * detail and faultactor.
 */
final class SOAPFaultImpl
	extends SOAPElementImpl
	implements SOAPFault 
{
	
	public SOAPFaultImpl( SOAPMessageImpl message, Element element )
	{
		super( message, element );
	}

	
	public Detail addDetail() 
		throws SOAPException
	{
		// A fault holds at most one detail, so a second addDetail is rejected.
		if (getDetail() != null)
		{
			throw new SOAPException( "detail already present" );
		}
		
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			// SOAP 1.2 detail is created with the prefix bound to the envelope namespace; SOAP 1.1
			// detail is unqualified.
			return new DetailImpl( message, addChildElement( "Detail", getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "http://www.w3.org/2003/05/soap-envelope" ) );
		}
		else
		{
			return new DetailImpl( message, DomUtils.addElement( getElement(), "detail" ));
		}
	}

	
	public Detail getDetail() 
	{
		Element element = null;
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			element = DomUtils.getElement( getElement(), "http://www.w3.org/2003/05/soap-envelope", "Detail" );
		}
		else
		{
			element = DomUtils.getElement( getElement(), "detail" );
		}
		return element == null ? null : new DetailImpl( message, element );
	}


	/**
	 * gets the <code>faultactor</code> element
	 */
	
	public String getFaultActor() 
	{
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			// SOAP 1.2 keeps the actor in a Role element.
			return DomUtils.getString( getElement(), "http://www.w3.org/2003/05/soap-envelope", "Role" );
		}
		else
		{
			return DomUtils.getString( getElement(), "faultactor" );
		}
	}


	/**
	 * sets the <code>faultactor</code> element
	 */

	public void setFaultActor( String faultActor ) 
	{
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			// Role is written with the envelope prefix, while getFaultActor reads it back by
			// namespace URI.
			Element element = DomUtils.setElement( getElement(), getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "Role" );
			DomUtils.setString( element, faultActor );
		}
		else
		{
			DomUtils.setString( DomUtils.setElement( getElement(), "faultactor" ), faultActor );
		}
	}

	
	/**
	 * gets the <code>faultcode</code> element
	 */
	
	public String getFaultCode() 
	{
		// Reading goes through getFaultCodeElement, so in SOAP 1.2 even a get adds an empty Code
		// and Value when they are missing.
		return DomUtils.getString( getFaultCodeElement() );
	}

	
	/**
	 * sets the <code>faultcode</code> element
	 */
	
	public void setFaultCode( String faultCode ) 
	{
		DomUtils.setString( getFaultCodeElement(), faultCode );
	}


	public String getFaultString() 
	{
		// Returns the first Reason Text whatever its language; in SOAP 1.2 this read adds an empty
		// Reason when none exists.
		Element stringElement = getFirstFaultStringElement();
		if (stringElement != null)
		{
			return DomUtils.getString( stringElement );
		}
		return null;
	}


	/**
	 * sets the <code>faultstring</code> element
	 */
	
	public void setFaultString( String faultString ) 
		throws SOAPException
	{
		// A null locale selects or creates the fault string without an xml:lang attribute.
		setFaultString( faultString, null );
	}

	
	public String getFaultRole() 
	{
		return null;
	}

	
	public void setFaultRole( String uri ) 
	{
	}

	
	public void setFaultNode( String uri ) 
	{
	}

	public String getFaultNode() 
	{
		return null;
	}

	public void addFaultReasonText( String text, Locale locale ) 
	{
	}

	public String getFaultReasonText( Locale locale ) 
	{
		return null;
	}

	public Iterator getFaultReasonTexts() 
	{
		return null;
	}

	public Iterator getFaultStringLocales() 
	{
		return null;
	}

	public Iterator getFaultReasonLocales()
	{
		return null;
	}

	
	public boolean hasDetail()
	{
		if (getDetail() != null)
		{
			return true;
		}
		return false;
	}

	
	public void appendFaultSubcode( QName subcode ) 
	{
	}

	
	public void removeAllFaultSubcodes() 
	{
	}


	public Iterator getFaultSubcodes()
	{
		return null;
	}

	
	public QName getFaultCodeAsQName() 
	{
		return null;
	}


	public void setFaultCode(QName faultCodeQName) 
	{
	}

	
	public void setFaultCode( Name faultCodeQName )
		throws SOAPException
	{
		Element faultCodeElement = getFaultCodeElement();
		
		// A namespaced code has its prefix declared on the code element unless that URI already
		// maps to the same prefix there. E.g. env:Server, with env already bound to its URI,
		// writes only the text.
		if (faultCodeQName.getURI() != null)
		{
			String prefix = DomUtils.getPrefix( faultCodeElement, faultCodeQName.getURI() );
			if (prefix == null || !prefix.equals( faultCodeQName.getPrefix() ))
			{
				DomUtils.setNamespace( faultCodeElement, faultCodeQName.getPrefix(), faultCodeQName.getURI() );
			}
		}
		// The text is the qualified name, prefix:localName, so readers resolve the prefix against
		// the code element's namespace scope.
		DomUtils.setString( faultCodeElement, faultCodeQName.getQualifiedName() );
	}
	
	
	private Element getFaultCodeElement()
	{
		Element element = null;

		// SOAP 1.2 nests the value in Code/Value and each missing level is created, so this branch
		// never returns null.
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			Element codeElement = DomUtils.getElement( getElement(), "http://www.w3.org/2003/05/soap-envelope", "Code" );
			if (codeElement == null)
			{
				codeElement = DomUtils.addElement( getElement(), getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "Code" );
			}
			
			element = DomUtils.getElement( codeElement, "http://www.w3.org/2003/05/soap-envelope", "Value" );
			if (element == null)
			{
				element = DomUtils.addElement( codeElement, getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "Value" );
			}
		}

		else
		{
			element = DomUtils.setElement( getElement(), "faultcode" );
		}
		
		return element;
	}

	
	public Name getFaultCodeAsName()
	{
		Element faultCodeElement = getFaultCodeElement();
		String code = DomUtils.getString( faultCodeElement );
		
		// The qualified text is resolved to a Name against the code element, where setFaultCode
		// declares its prefix.
		return NameImpl.create( code, faultCodeElement );
	}

	
	public void setFaultString( String faultString, Locale locale ) 
		throws SOAPException
	{
		// Reuses the element for this locale if present, otherwise adds one, so setting the same
		// locale twice overwrites instead of duplicating.
		Element faultStringElement = getFaultStringElement( locale );
		if (faultStringElement == null)
		{
			faultStringElement = addFaultStringElement( locale );
		}
		DomUtils.setString( faultStringElement, faultString );
	}


	private Element getFaultStringElement( Locale locale )
	{
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			Element reason = DomUtils.getElement( getElement(), "http://www.w3.org/2003/05/soap-envelope", "Reason" );
			Element element = null;
			if (reason == null)
			{
				reason = DomUtils.addElement( getElement(), getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "Reason" );
			}
			
			Elements elements = DomUtils.getElements( reason, "http://www.w3.org/2003/05/soap-envelope", "Text" );
			// A null locale gives a null tag, which matches only a Text with no xml:lang, since
			// getAttributeNS returns an empty string for an absent attribute.
			String lang = getLanguageTag( locale );
			String xmlLang = null;
			
			while (elements.hasMoreElements())
			{
				element = elements.next();
				xmlLang =  element.getAttributeNS( "http://www.w3.org/XML/1998/namespace", "lang" );
				
				// With a tag, matching is exact string equality: en-US does not match a Text
				// tagged en.
				if (xmlLang.length() == 0 && lang == null)
				{
					return element;
				}
				else if (xmlLang.equals( lang ))
				{
					return element;
				}
			}
		}

		else
		{
			// SOAP 1.1 has a single faultstring, returned whatever the locale.
			return DomUtils.getElement( getElement(), "faultstring" );
		}
		
		// No Text with a matching tag gives null, and setFaultString then adds a new one.
		return null;
	}


	private Element getFirstFaultStringElement()
	{
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			Element reason = DomUtils.getElement( getElement(), "http://www.w3.org/2003/05/soap-envelope", "Reason" );
			if (reason == null)
			{
				reason = DomUtils.addElement( getElement(), getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "Reason" );
			}
			Elements elements = DomUtils.getElements( reason, "http://www.w3.org/2003/05/soap-envelope", "Text" );
			if (elements.hasMoreElements())
			{
				return elements.next();
			}
		}
		
		else
		{
			return DomUtils.getElement( getElement(), "faultstring" );
		}
		
		return null;
	}

	
	private Element addFaultStringElement( Locale locale )
	{
		Element stringElement = null;
		
		if (message.message.getEnvelopeNamespace().equals( "http://www.w3.org/2003/05/soap-envelope" ))
		{
			// Reason is looked up, not created; this relies on getFaultStringElement having just
			// added it, which setFaultString always calls first.
			Element reason = DomUtils.getElement( getElement(), "http://www.w3.org/2003/05/soap-envelope", "Reason" );
			stringElement = DomUtils.addElement( reason, getPrefix( "http://www.w3.org/2003/05/soap-envelope" ), "Text" );
		}

		else
		{
			stringElement = DomUtils.setElement( getElement(), "faultstring" );
		}
		
		if (locale != null)
		{
			// The tag is written as a namespaced xml:lang attribute so the namespace-aware lookups
			// above find it.
			stringElement.setAttributeNS( "http://www.w3.org/XML/1998/namespace", "xml:lang", getLanguageTag( locale ) );		
		}
		
		return stringElement;
	}
	
	
	public Locale getFaultStringLocale()
	{
		Element stringElement = getFirstFaultStringElement();
		if (stringElement == null)  return null;
		
		// Only the first Text's language is read, so a fault with several reasons reports one
		// locale.
		String lang = DomUtils.getAttributeValue( stringElement, "http://www.w3.org/XML/1998/namespace", "lang" );
		if (lang != null)
		{
			// iContext turns the language tag back into a Java Locale.
			return new iContext( lang ).getJavaLocale( true );
		}
		
		return null;
	}

	
	private String getLanguageTag( Locale locale )
	{
		if (locale == null)  return null;
		
		// The locale becomes an RFC 3066 tag, such as en-US for US English, which is the form
		// stored in and compared against xml:lang.
		return new iContext( locale ).getRfc3066();
	}

}
