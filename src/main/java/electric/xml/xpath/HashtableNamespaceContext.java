/*
 * Prefix-to-namespace map whose table is created on the first set; until then every lookup returns
 * null.
 */
package electric.xml.xpath;

import electric.xml.INamespaceContext;

import java.util.Hashtable;

public class HashtableNamespaceContext implements INamespaceContext
{
	private Hashtable prefixToNamespace;
	
	public synchronized void setNamespace( String prefix, String namespace )
	{
		if ( prefixToNamespace == null )
		{
			prefixToNamespace = new Hashtable();
		}
		
		// Hashtable rejects a null prefix or namespace with NullPointerException.
		prefixToNamespace.put( prefix, namespace );
	}
	
	public synchronized String getNamespace( String prefix )
	{
		if ( prefixToNamespace == null )
		{
			return null;
		}
		else
		{
			return (String) prefixToNamespace.get( prefix );
		}
	}
}
