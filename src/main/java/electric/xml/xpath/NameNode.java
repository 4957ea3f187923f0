/*
 * Named child step, and base for the predicate steps that carry an optional name. setName splits a
 * qualified name into prefix and local name. getNamespace turns the prefix into a namespace URI,
 * and addNodes selects the child elements with that namespace and name.
 */
package electric.xml.xpath;

import electric.xml.Elements;
import electric.xml.INamespaceContext;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Parent;
import electric.xml.XPathException;

public class NameNode extends XPathNode
{
	protected String prefix;
   protected String name;

   public NameNode()
   {
   }

   public NameNode( String name ) throws XPathException
   {
      setName( name );
   }

   public void setName( String name ) throws XPathException
   {
   	// Splitting at the last colon turns "a:b:c" into prefix "a:b" and name "c".
   	int index = name.lastIndexOf( ':' );
   	
   	if ( index != -1 )
   	{
	   	prefix = name.substring( 0, index );
		   this.name = name.substring( index+1 );
		}
	   else
   	{
   		this.name = name;
   	}
   }
   
   public String getNamespace( TMEXPath xpath, Node node ) throws XPathException
   {
   	// An unprefixed name gets a null namespace.
   	if ( prefix == null )
   	{
   		return null;
   	}
   	
   	INamespaceContext namespaceContext = xpath.getNamespaceContext();
   	String namespace = null;
   	// Once the XPath has a namespace context, the node's own declarations are not consulted, even
   	// when the context lacks the prefix.
   	if ( namespaceContext != null )
   	{
   		namespace = namespaceContext.getNamespace( prefix );
   	}
   	else
   	{
	   	namespace =  ((Parent)node).getNamespace( prefix );
	   }
   	
   	// An unresolvable prefix is an error, not an empty match.
   	if ( namespace == null )
   	{
	   	throw new XPathException( "cannot resolve " + xpath + ", no namespace for prefix " + prefix );
	   }
	   else
	   {
	   	return namespace;
	   }
   }
  
   public void addNodes( TMEXPath xpath, Node node, NodeList nodes ) throws XPathException
   {
      Elements elements = ((Parent)node).getElements( getNamespace(xpath, node), name );
      addNextNodes( xpath, elements, nodes );
   }
}
