/*
 * Creates TMEXPath instances. newCachedXPath parses each trimmed expression once and shares the
 * parsed step list among every instance built from it. The cache is a static table that is never
 * cleared.
 */
package electric.xml.xpath;

import electric.xml.INamespaceContext;
import electric.xml.IXPath;
import electric.xml.IXPathConstants;
import electric.xml.IXPathFactory;
import electric.xml.NodeList;
import electric.xml.XPathException;

import java.util.Hashtable;

public class TMEXPathFactory implements IXPathFactory, IXPathConstants
{
   private final static Hashtable xpathToNodeList = new Hashtable();
   
	public IXPath newXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException
	{
		return new TMEXPath( xpath, namespaceContext );
	}
	
	public IXPath newCachedXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException
	{
		// Trimming before the lookup lets " a/b" and "a/b" share one entry.
		xpath = xpath.trim();
		NodeList nodes = (NodeList) xpathToNodeList.get( xpath );
		// Two threads may both miss and both parse; the later put replaces the earlier list.
		if ( nodes == null )
		{
			xpathToNodeList.put( xpath, nodes = XPathNodeFactory.newNodes( xpath ) );
		}
		
		return new TMEXPath( xpath, nodes, namespaceContext );
	}
	
	/**
	 * Returns the implementation level: 0 - basic support.
	 */
	
	public int getImplementationLevel()
	{
		return 0;
	}
 }
