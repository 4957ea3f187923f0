package electric.xml.dom;

import java.util.Hashtable;

/**
 * the state kept beside a DOM document: its encoding, whether an XML declaration is written,
 * its parse context and the namespace prefixes announced for it.
 */
public class DocumentState
{
	public String encoding;
	public boolean writeXMLDecl;
	public Hashtable context;
	private Hashtable prefixToNamespace = new Hashtable();
	private Hashtable namespaceToPrefix = new Hashtable();

	public DocumentState()
	{
	}

	/**
	 * copies the state of another document into this one.
	 */
	public void copy( DocumentState state )
	{
		encoding = state.encoding;
		writeXMLDecl = state.writeXMLDecl;
		context = state.context;
		prefixToNamespace = (Hashtable) state.prefixToNamespace.clone();
		namespaceToPrefix = (Hashtable) state.namespaceToPrefix.clone();
	}

	public void addPotentialNamespacePrefix( String prefix, String namespace )
	{
		prefixToNamespace.put( prefix, namespace );
		namespaceToPrefix.put( namespace, prefix );
	}

	public String getPotentialNamespace( String prefix )
	{
		return prefix == null ? null : (String) prefixToNamespace.get( prefix );
	}

	public String getPotentialNamespacePrefix( String namespace )
	{
		return namespace == null ? null : (String) namespaceToPrefix.get( namespace );
	}
}
