package electric.xml;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.DocumentType;

public class Implementation implements DOMImplementation, IDOMConstants
{
	/**
	 * Test if implementation supports feature
	 * @return true for the "core" feature, false otherwise
	 */
	public boolean hasFeature( String feature, String version )
	{
		// The match ignores case and the version argument, so "Core" or "CORE" with any version
		// also reports true.
		if( feature.equalsIgnoreCase("core") )
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Create new DOM Document Type
	 * @param qualifiedName  Name of the document type
	 * @param publicId       Public identifier, or null
	 * @param systemId       System identifier, or null
	 * @return DocumentType
	 */
	public DocumentType createDocumentType( String qualifiedName, String publicId, String systemId )
	{
		DocType docType = new DocType( qualifiedName );
		docType.setIds( publicId, systemId );
		return docType;
	}
	
	/**
	 * Create new DOM Document
	 * @param namespaceURI     Optional namespace
	 * @param qualifiedName    Name of new document root element
	 * @param docType          Optional, new Document Type
	 */
	public org.w3c.dom.Document createDocument( String namespaceURI, String qualifiedName, DocumentType docType )
	{
		Document document = new Document();
		
		// Index 0 of the split qualified name becomes the root's prefix and index 1 its local
		// name.
		String parts[] = Element.getParts( qualifiedName );		
		
		Element element = new Element( parts[1] );
		element.prefix = parts[0];
		element.namespace = namespaceURI;
		
		document.setRoot( element );
		
		// With a null docType the document holds only its root element.
		if( docType != null )
		{
			document.appendChild( docType );
		}

		return document;
	}

	/**
	 * Get a feature
	 * @return null, no features are provided
	 */
	public Object getFeature( String featureName, String version )
	{
		return null;
	}
}
