/*
 * Wraps a SOAP message's DOM header as a SAAJ SOAPHeader, adding child header elements and listing
 * or removing existing ones, either all of them or by actor. Header lookups go through the inner
 * message object reached as message.message. Every element handed back is a new
 * SOAPHeaderElementImpl over the DOM node, so wrappers share the live tree with the message. The
 * extract methods first collect the matching nodes and only then detach them, so the walk over the
 * header is not disturbed.
 */
package electric.jaxm;

import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPHeaderElement;

import org.w3c.dom.Element;

final class SOAPHeaderImpl extends SOAPElementImpl implements SOAPHeader
{

    public SOAPHeaderImpl( SOAPMessageImpl message, Element element )
    {
        super( message, element );
    }

    // ----------------------- SOAPHeader methods ---------------------

    public SOAPHeaderElement addUpgradeHeaderElement( String supportedSoapUri ) throws SOAPException
    {
        return null;
    }

    public SOAPHeaderElement addUpgradeHeaderElement( String[] supportedSoapUris ) throws SOAPException
    {
        return null;
    }

    public SOAPHeaderElement addUpgradeHeaderElement( Iterator supportedSOAPURIs ) throws SOAPException
    {
        return null;
    }

    public SOAPHeaderElement addNotUnderstoodHeaderElement( QName name ) throws SOAPException
    {
        return null;
    }

    public SOAPHeaderElement addHeaderElement( QName name ) throws SOAPException
    {
        return null;
    }

    public SOAPHeaderElement addHeaderElement( Name name ) throws SOAPException
    { 
        // The parent is looked up from the message rather than taken from this wrapper's own
        // element, and each call appends a new child, so adding the same name twice gives two
        // header elements.
        Element         headerElement = message.message.getHeader();
        Element         addedElement = null;
        
        // With no namespace URI the element is added by local name only and no prefix is
        // registered; otherwise the prefix and URI pair is registered on the owning document
        // before the prefixed element is added.
        if ( name.getURI() == null )
            addedElement = DomUtils.addElement( headerElement, name.getLocalName() );
        else
        {
            DomUtils.addPotentialNamespacePrefix( getOwnerDocument(), name.getPrefix(), name.getURI() );
            addedElement = DomUtils.addElement( headerElement, name.getPrefix(), name.getLocalName() );
        }

        return new SOAPHeaderElementImpl( message, addedElement ); 
    }  

    /**
     * Only reads the tree; matching elements stay in the header.
     */
    public Iterator examineHeaderElements( String actor )
    {
        ArrayList       result = new ArrayList();
        Elements        headerElements = message.message.getHeaderElements();
                
        while ( headerElements.hasMoreElements() )
        {
            Element     elem = headerElements.next();
            
            // The actor is matched against the envelope-namespace attribute named by
            // getActorTag(). A null actor throws NullPointerException here, but only if the header
            // has at least one element, since with none the loop never runs and an empty iterator
            // is returned.
            if ( actor.equals( DomUtils.getAttributeValue( elem , message.message.getEnvelopeNamespace(), getActorTag() ) ) )            
                result.add( new SOAPHeaderElementImpl( message, elem ) );
        }
        
        return result.iterator();
    }

    public Iterator extractHeaderElements( String actor )
    {
        ArrayList                   result = new ArrayList();
        // Holds the raw DOM nodes for removal after the scan, while result holds the wrappers
        // returned to the caller, which keep pointing at the detached nodes.
        ArrayList                   matched = new ArrayList();
        Elements                    headerElements = message.message.getHeaderElements();
                
        while ( headerElements.hasMoreElements() )
        {
            Element     elem = headerElements.next();
            
            if ( actor.equals( DomUtils.getAttributeValue( elem , message.message.getEnvelopeNamespace(), getActorTag() ) ) )
            {
                result.add( new SOAPHeaderElementImpl( message, elem ) );
                
                matched.add( elem );
            }
        }

        // remove after the walk so removal does not disturb the iteration
        for ( int idx = 0; idx < matched.size(); idx++ )
        {
            Element     elem = (Element) matched.get( idx );

            // Each match is detached through its own parent node.
            elem.getParentNode().removeChild( elem );
        }
        
        return result.iterator();
    }

    public Iterator examineMustUnderstandHeaderElements( String actor )
    {
        // Filtering by actor and mustUnderstand is left to the inner message; this method only
        // wraps what it returns.
        Elements        headerElements = message.message.getMustUnderstandHeaderElements( actor );
                        
        return getSAAJHeaderElements( headerElements );   
    }

    public Iterator examineAllHeaderElements()
    {
        Elements        headerElements = message.message.getHeaderElements();
                
        return getSAAJHeaderElements( headerElements );       
    }

    public Iterator extractAllHeaderElements()
    {
        Elements                    elements = message.message.getHeaderElements();
        // The array is sized from the node list length before the enumeration is consumed, and the
        // while loop below fills it.
        Element[]                   elementArray = new Element[elements.getNodeList().getLength()];
        ArrayList                   result = new ArrayList(); 
        int                         idx = 0;
                
        // collect all elements first so removal does not disturb the iteration
        while ( elements.hasMoreElements() )
            elementArray[idx++] = elements.next();

        // Each node is wrapped before it is removed. For example, a header with three elements
        // yields an iterator of three wrappers and leaves the header empty.
        for ( idx = 0; idx < elementArray.length; idx++ )
        {
            result.add( new SOAPHeaderElementImpl( message, elementArray[idx] ) );

            DomUtils.remove( elementArray[idx] );
        }

        return result.iterator();
    }

    /**
     * Consumes the given enumeration, so it must be a fresh one; shared by both examine methods
     * that don't filter by actor attribute here.
     */
    private Iterator getSAAJHeaderElements( Elements headerElements )
    {
        ArrayList                   result = new ArrayList();
                
        while ( headerElements.hasMoreElements() )
        {
            Element     elem = headerElements.next();
            
            result.add( new SOAPHeaderElementImpl( message, elem ) );
        }
        
        return result.iterator();
    }
}
