package electric.xml.xpath;

import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.INamespaceContext;
import electric.xml.IXPath;
import electric.xml.Node;
import electric.xml.NodeList;
import electric.xml.Nodes;
import electric.xml.Parent;
import electric.xml.XPathException;

/**
 * A minimal XPath implementation working on the Electric XML object model.
 * 
 * Note that getAttribute and getAttributes do not check the kind of the
 * selected nodes, so the same instance can be used for Elements and Attributes.
 */

public class TMEXPath implements IXPath
{
   /**
    * The expression text, stored trimmed by the public constructors.
    */
   private String xpath;
   /**
    * The chain of parsed steps; evaluation starts at first and each step then hands off to its
    * sibling.
    */
   private NodeList nodes;
   private INamespaceContext namespaceContext;

   /**
    * Constructor.
    */

   public TMEXPath( String xpath ) throws XPathException
   {
   	this( xpath, null );
   }
   
     /**
     * Constructor.
     */

   public TMEXPath( String xpath, INamespaceContext namespaceContext ) throws XPathException
   {
      this.xpath = xpath.trim();
      nodes = XPathNodeFactory.newNodes( this.xpath );
      this.namespaceContext = namespaceContext;
   }

   /**
    * Constructor.
    */

   TMEXPath( String xpath, NodeList nodes, INamespaceContext namespaceContext )
   {
      this.xpath = xpath;
      this.nodes = nodes;
      this.namespaceContext = namespaceContext;
   }

   // PUBLIC METHODS .....................................................................

   /**
    * Returns the xpath expression.
    */

   public String toString()
   {
      return xpath;
   }
   
   public INamespaceContext getNamespaceContext()
   {
   	return namespaceContext;
   }
   
   public void setNamespaceContext( INamespaceContext namespaceContext )
   {
   	this.namespaceContext = namespaceContext;
   }
   
   // GENERATING NODES ...................................................................
   
   public Nodes getNodes( Node node ) throws XPathException
   {
   	return null;
   }
   
   /**
    * This always returns null.
    */
   public Node getNode( Node node ) throws XPathException
   {
   	return null;
   }

   /**
    * Returns the first Attribute which matches the xpath specification. Returns null
    * if no such Attribute exists.
    */

   public Attribute getAttribute( Element element ) throws XPathException
   {
      return getAttributes( element ).first();
   }

   /**
    * Returns the Attribute(s) which matches the xpath specification. Returns an empty
    * Attributes object if no Attributes exist.
    */

   public Attributes getAttributes( Element element ) throws XPathException
   {
      // Collects the selections of the step chain, starting from the element, into nl.
      NodeList nl = new NodeList();
      ((XPathNode) nodes.first).addNodes( this, element, nl );
      Attributes attributes = new Attributes( nl );
      return attributes;
   }

   /**
    * Returns the first Element which matches the xpath specification. Returns null
    * if no such Element exists.
    */

   public Element getElement( Parent parent ) throws XPathException
   {
      return getElements(parent).first();
   }

   /**
    * Returns the Element(s) which matches the xpath specification. Returns an empty
    * Elements object if no Elements exist.
    */

   public Elements getElements( Parent parent ) throws XPathException
   {
      NodeList nl = new NodeList();
      ((XPathNode) nodes.first).addNodes( this, parent, nl );
      Elements elements = new Elements( nl );
      return elements;
   }
   
   // NAMESPACE CONTEXT ..................................................................
   
   /**
    * Sets the namespace for a specified prefix.
    * 
    * @param prefix
    * @param namespace
    */
    
   public synchronized void setNamespace( String prefix, String namespace )
   {
   	if ( namespaceContext == null )
   	{
   		namespaceContext = new HashtableNamespaceContext();
   	}
   	
   	namespaceContext.setNamespace( prefix, namespace );
   }
   
   public synchronized String getNamespace( String prefix )
   {
   	if ( namespaceContext == null )
   	{
   		return null;
   	}
   	else
   	{
   		return namespaceContext.getNamespace( prefix );
   	}
   }

   // EXTENSION API - getBoolean( Node node )

   public boolean getBoolean( Node node ) 
   {
		 throw new XPathException("TMEXPath.getBoolean not implemented");      
   }
}
