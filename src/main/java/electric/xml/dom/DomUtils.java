package electric.xml.dom;

import electric.util.array.ByteArray;
import electric.util.encoding.XMLEncodings;
import electric.util.string.Strings;
import electric.xml.NamespaceException;
import electric.xml.Parent;
import electric.xml.io.Type;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

/**
 *  Helpful DOM routines
 */
public class DomUtils{
	
	public static final int KEEP_WHITESPACE  = 1;
	
	/**
	 * Every creation, parse and document-setting call in this class goes through this shared
	 * instance, so replacing it affects all callers.
	 */
	public static DomParserWrapper domParserWrapper = new DomParserWrapper();
	
	//############################################################################
	// CONSTRUCTION
	//############################################################################

	private DomUtils(){}
	
	//############################################################################
	// ROOT
	//############################################################################

	public static Document newDocument(){
		try
		{
			return domParserWrapper.newDocument();
		}
		catch( ParserConfigurationException exception )
		{
			// Rethrown unchecked with only the exception text; the original cause is not attached.
			throw new RuntimeException( exception.toString() );
		}
	}

	public static Document newDocument( Document doc ){
		return domParserWrapper.newDocument( doc );
	}
	
	/**
	 * Creates a new root element with the given name.
	 */
	public static Element newRoot( Document doc, String name ){
		Element element = doc.createElementNS( null, name );
		setRoot( doc, element );
		return element;
	}

	/**
	 * Sets the root element of the document.
	 */
	public static Element setRoot( Document doc, Element element ){
		// Replacing the existing document element keeps its place among comments and processing
		// instructions, since a document holds only one element child.
		Element root = getRoot( doc );
		if ( root != null )
			doc.replaceChild( element, root );
		else
			doc.appendChild( element );
		return element;
	}

	/**
	 * Sets the root element of the document.
	 */
	public static Element setRoot( Document doc, String name ){
		Element element = doc.createElementNS( null, name );
		return setRoot( doc, element );
	}

	/**
	 * Sets the root element of the document.
	 */
	public static Element setRoot( Document doc, String prefix, String name, String namespace ){
		// An empty prefix gives an unqualified name, and the namespace is then declared as the
		// default.
		String qname;
		if ( "".equals(prefix) )
			qname = name;
		else
			qname = prefix+":"+name;

		Element root = doc.createElementNS( namespace, qname );
		setRoot( doc, root );
		setNamespace( root, prefix, namespace );
		return root;
	}

	/**
	* gets the root element of the document
	*/
	public static Element getRoot( Document doc ){
		// Skips doctype, comments and processing instructions; an empty document gives null.
		for( Node child=doc.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
				return (Element) child;
		}
		return null;
	}

	public static Element getFirstElement( Element element ){
		for( Node child=element.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
				return (Element) child;
		}
		return null;
	}

	public static Element getNextElement( Element element ){
		for( Node child=element.getNextSibling(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
				return (Element) child;
		}
		return null;
	}

	/**
	 * gets the first element with the specified name
	 */
	public static Element getElement( Node parent, String name ){
		for( Node child=parent.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( (child instanceof Element) && name.equals(child.getLocalName()) )
				return (Element) child;
		}
		return null;
	}

	/*
		* creates a new element and sets it as the root
		*/
	public static Element getTempElement( String name ){
		Document document = newDocument();
		Element element = document.createElementNS( null, name );
		setRoot( document, element );
		return element;
	}

	/**
	 * Reuses the first child with this local name in any namespace, and creates an unqualified one
	 * only when none exists.
	 */
	public static Element setElement( Element parent, String name ){
		Element element = getElement( parent, name );
		if ( element == null )
		{
			element = parent.getOwnerDocument().createElementNS( null, name );
			parent.appendChild( element );
		}
		return element;
	}

	/**
	 * Unlike the two-argument form, this always adds a new element.
	 */
	public static Element setElement( Element parent, String prefix, String name ){
		Element element = addElement( parent, prefix, name );
		return element;
	}

	public static Element addElement( Element parent, String prefix, String name ){
		return addElement( parent.getOwnerDocument(), parent, prefix, name );
	}

	public static Element addElement( Element parent, String name ){
		return addElement( parent.getOwnerDocument(), parent, name );
	}

	/**
	 * A non-null prefix must already be bound in the scope of parent, or a DOMException is thrown.
	 */
	public static Element addElement( Document doc, Node parent, String prefix, String name ){
		Element element;
		if ( prefix!=null )
		{
			boolean root=false;
			if ( doc.getDocumentElement() == null )
				root = true;

			String namespace = getNamespace( parent, prefix );
			if ( namespace == null )
				throw new DOMException( DOMException.NAMESPACE_ERR, "could not find namespace with prefix "+prefix );
			element = doc.createElementNS( namespace, prefix+":"+name );

			// When the document has no document element yet, the binding is also declared on the
			// new element, so it carries its own declaration.
			if ( root )
				setNamespace( element, prefix, namespace );
		}
		else
		{
			// Without a prefix the element inherits the default namespace in scope, or gets none.
			String namespace = getNamespace( parent, "xmlns" );
			element = doc.createElementNS( namespace, name );
		}
		parent.appendChild( element );
		return element;
	}

	public static Element addElement( Document doc, Element parent, String name ){
		Element element = doc.createElementNS( getDefaultNamespace(parent), name );
		parent.appendChild( element );
		return element;
	}

	public static Element addElement( Document doc, String name ){
		Element element = doc.createElementNS( null, name );
		doc.appendChild( element );
		return element;
	}

	public static Element addElementNS( Element parent, final String namespace, String qualifiedName ){
		Document doc = parent.getOwnerDocument();
		Element element = doc.createElementNS(namespace, qualifiedName);
		parent.appendChild(element);
		return element;
	}

	public static Element addElement( Element parent, Element source, final String namespace, String qualifiedName ){
		Document doc = parent.getOwnerDocument();
		Document sourceDoc = source.getOwnerDocument();
		// DOM refuses to append a node owned by another document, so a foreign source is
		// deep-copied into the parent's document. A source from the same document is moved
		// instead, leaving its old position.
		if ( sourceDoc != doc )
			source = newElement( doc, source, namespace, qualifiedName );
		parent.appendChild( source );
		return source;
	}

	public static Element addElement( Element parent, Element source ){
		return addElement( parent, source, source.getNamespaceURI(), source.getNodeName() );
	}
	
	public static Element insertElement( Element parent, Element element ){

		// With an empty parent the reference child is null, and insertBefore then appends.
		parent.insertBefore( element, parent.getFirstChild() );
		return element;
	}
	
	public static Element insertElement( Element parent, final String namespace, String name ){
		Document doc = parent.getOwnerDocument();
		Element element = doc.createElementNS( namespace, name );
		return insertElement( parent, element );
	}

	/**
	 * Deep-copies source into doc under the given namespace and qualified name. Attributes keep
	 * their own namespace URIs and qualified names, and children keep their order.
	 */
	public static Element newElement( Document doc, Element source, final String namespace, String qualifiedName ){
		Element element = doc.createElementNS( namespace, qualifiedName );

		// copy attributes
		NamedNodeMap attrs = source.getAttributes();
		int size = attrs.getLength();
		for( int i=0; i<size; i++ )
		{
			Attr attribute = (Attr) attrs.item( i );
			String uri = attribute.getNamespaceURI();
			String name = attribute.getName();
			element.setAttributeNS( uri, name, attribute.getValue() );
		}

		// copy children
		NodeList children = source.getChildNodes();
		size = children.getLength();
		for( int i=0; i<size; i++ )
		{
			Node child = children.item( i );
			// CDATASection is a subtype of Text, so CDATA must be tested before Text or it would
			// be copied as plain text. Child types not listed here, such as entity references, are
			// dropped from the copy.
			if ( child instanceof Element )
				addElement( element, newElement(doc,(Element) child) );
			else if ( child instanceof CDATASection )
			{
				CDATASection newNode = doc.createCDATASection( ((CDATASection) child).getData() );
				element.appendChild( newNode );
			}
			else if ( child instanceof Text )
			{
				Text newNode = doc.createTextNode( ((Text) child).getData() );
				element.appendChild( newNode );
			}
			else if ( child instanceof Comment )
			{
				Comment newNode = doc.createComment( ((Comment) child).getData() );
				element.appendChild( newNode );
			}
			else if ( child instanceof ProcessingInstruction )
			{
				ProcessingInstruction pi = (ProcessingInstruction) child;
				ProcessingInstruction newNode = doc.createProcessingInstruction(pi.getTarget(), pi.getData());
				element.appendChild( newNode );
			}
		}
		return element;
	}
	
	/**
	 * Makes a copy of an element (and all of its descendants) in the element's own document
	 */
	public static Element newElement( Element source ){
		return newElement( source.getOwnerDocument(), source );
	}

	/**
	 * Makes a copy of an element (and all of its descendants) belonging to some other document
	 */
	public static Element newElement( Document doc, Element source ){
		return newElement( doc, source, source.getNamespaceURI(), source.getNodeName() );
	}

	/**
	 * creates a new copy of the attribute
	 */
	public static Attr newAttribute( Attr attribute ){
		String namespace = attribute.getNamespaceURI();
		Attr returnValue;
		if ( namespace==null )
			returnValue = attribute.getOwnerDocument().createAttributeNS( null, attribute.getName() );
		else
			returnValue = attribute.getOwnerDocument().createAttributeNS( namespace, attribute.getPrefix()+":"+attribute.getLocalName() );

		returnValue.setValue( attribute.getValue() );
		return returnValue;
	}

	/**
	 * Splits at the first colon: "xsi:type" gives prefix "xsi" and name "type", and that prefix
	 * must be bound. An unprefixed name gets no namespace.
	 */
	public static void setAttribute( Element element, String qname, String value ){
		int idx=qname.indexOf( ":" );
		if ( idx > -1 )
		{
			String prefix = qname.substring( 0, idx );
			String name = qname.substring( idx+1 );
			setAttribute( element, prefix, name, value );
		}
		else
			element.setAttributeNS( null, qname, value );
	}

	public static void setAttribute( Element element, String prefix, String name, String value ){
		final String namespace = getNamespace(element, prefix);
		if (namespace == null)
			throw new DOMException(DOMException.NAMESPACE_ERR,
					"could not find namespace with prefix " + prefix);

		element.setAttributeNS(namespace, prefix + ":" + name, value);
	}

	/**
	 * Finding the value's prefix may declare its namespace on the document element; an empty
	 * prefix writes the local part alone.
	 */
	public static void setAttribute( Element element, String prefix, String name, javax.xml.namespace.QName value ){
		String valuePrefix = getPrefix( element, value.getNamespaceURI() );
		String valueString;
		if ( valuePrefix != null && !valuePrefix.equals("") )
			valueString = valuePrefix+":"+value.getLocalPart();
		else
			valueString = value.getLocalPart();

		setAttribute( element, prefix, name, valueString );
	}

	public static void setAttribute( Element element, String name, javax.xml.namespace.QName value ){
		String valuePrefix = getPrefix( element, value.getNamespaceURI() );
		String valueString;
		if ( valuePrefix != null && !valuePrefix.equals("") )
			valueString = valuePrefix+":"+value.getLocalPart();
		else
			valueString = value.getLocalPart();

		setAttribute( element, name, valueString );
	}

	public static String getTypeName( Type type, Element element ){
		return getPrefixedQName( element, type.getSchema().getTargetNamespace(), type.getName() );
	}

	/**
	 * returns the element's namespace URI joined with its local name
	 */
	public static String getQName( Element element ){
		String namespace = element.getNamespaceURI();
		String name = element.getLocalName();
		if ( namespace == null )
			return name;
		if ( namespace.endsWith(":") )
			return namespace+name;
		return namespace+":"+name;
	}

	/**
	 * resolves a prefixed name against the element's namespace declarations and
	 * returns the namespace URI joined with the local name
	 */
	public static String getQName( Element element, String prefixedQName ){
		// Only the first colon splits: "p:a:b" gives prefix "p" and local name "a:b".
		int index = prefixedQName.indexOf( ':' );
		String namespace;
		if ( index != -1 )
		{
			String prefix = prefixedQName.substring( 0, index );
			prefixedQName = prefixedQName.substring( index+1 );
			namespace = getNamespace( element, prefix );

			// An unbound prefix throws; an unprefixed name takes the default namespace, and with
			// no default the bare name is returned.
			if ( namespace == null )
				throw new DOMException( DOMException.NAMESPACE_ERR, "could not resolve " + prefix + ":" + prefixedQName );
		}
		else
			namespace = getDefaultNamespace( element );

		if ( namespace == null )
			return prefixedQName;
		if ( namespace.endsWith(":") )
			return namespace+prefixedQName;
		return namespace+":"+prefixedQName;
	}

	/**
	 * returns the prefix for the given namespace URI.
	 */
	public static String getNamespacePrefix( Element element, String namespace ){
		return domParserWrapper.getNamespacePrefix( element, namespace );
	}

	public static String getPrefixedQName( Element element, String namespace, String name ){
		String prefix = getPrefix( element, namespace );
		if ( prefix != null )
		{
			if ( !prefix.equals("") )
				prefix = prefix + ":";
			else
				prefix = "";
		}
		return prefix == null ? name : prefix + name;
	}

	public static String getPrefix( Element element, String namespace ){
		return getPrefix( element, namespace, null );
	}

	/**
	 * Returns the prefix bound to the namespace as seen from the element, and declares one on the
	 * document element when none is in scope, so calling it can change the document. A null
	 * namespace gives null; the default namespace, or an empty namespace when no default is
	 * declared, gives "".
	 */
	public static String getPrefix( Element element, String namespace, String preferredPrefix ){
		if ( element instanceof electric.xml.Element )
			return ((electric.xml.Element) element).getPrefix( namespace, preferredPrefix );

		String prefix = null;
		if ( namespace == null )
			return null;

		String defaultNamespace = getDefaultNamespace( element );
		if ( defaultNamespace == null && namespace.equals( "" ) )
			return "";
		if ( namespace.equals( defaultNamespace ) )
			return "";
		// An existing binding wins over the preferred prefix; the preferred prefix only matters
		// when nothing maps the namespace yet.
		String existingPrefix = getNamespacePrefix( element, namespace );
		
		if(existingPrefix != null)
			return existingPrefix;

		// no prefix found, so declare one on the root element if needed
		Element root = element.getOwnerDocument().getDocumentElement();
		// A preferred prefix is reused only if it already resolves to this same namespace from the
		// element.
		if(preferredPrefix != null)
		{
			String s = getNamespace(element, preferredPrefix);
			if(s != null && s.equals(namespace))
				prefix = preferredPrefix;
		}
		else		
			prefix = getNamespacePrefix( element, namespace );

		// When the preferred prefix is unbound or bound elsewhere, it is declared on the document
		// element for this namespace.
		if ( prefix == null )
		{
			if(preferredPrefix != null)
				prefix = preferredPrefix;
			else
				prefix = "n" + root.getAttributes().getLength();
			
			// The declaration goes on the document element, not the given element, so it stays in
			// scope for every element of the document.
			setNamespace( root, prefix, namespace );
		}
		return prefix;
	}

	/**
	 * An empty prefix declares the default namespace with "xmlns"; any other uses "xmlns:prefix".
	 * Declarations belong to the xmlns namespace URI defined by Namespaces in XML.
	 */
	public static void setNamespace( Element element, String prefix, String namespace ){
		String attrName;
		if ( prefix.equals("") )
			attrName = "xmlns";
		else
			attrName = "xmlns:"+prefix;
		element.setAttributeNS( "http://www.w3.org/2000/xmlns/", attrName, namespace );
	}

	public static boolean isNamespace( Attr attribute ){
		return "http://www.w3.org/2000/xmlns/".equals( attribute.getNamespaceURI() );
	}
	
	/**
	 * This method is used to inform the underlying parser that there is a namespace prefix declaration 
	 * coming up in a document that is currently being parsed. 
	 * 
	 * @param doc
	 * @param prefix
	 * @param namespace
	 */
	public static void addPotentialNamespacePrefix( Document doc, String prefix, String namespace )
	{
		// An electric document is told first; the wrapper is told in every case.
		if ( doc instanceof electric.xml.Document )
			((electric.xml.Document)doc).addPotentialNamespacePrefix( prefix, namespace );

		domParserWrapper.addPotentialNamespacePrefix( doc, prefix, namespace );
	}
	
	/*
		* Returns the size of the node
		*/
	public static int size( Node node ){
		String s = WriterUtils.toString( node, 0 );
		return s.length();
	}

	/*
		* returns a ByteArray for this node.
		*/
	public static ByteArray getByteArray( Document doc ){
		return new ByteArray( getBytes(doc) );
	}

	/*
		* returns the bytes for the node
		*/
	public static byte[] getBytes( Node node ){		
		return getBytes( node, false);
	}

	/**
	 * Serializes using the document's declared encoding mapped to a Java charset name, or UTF-8
	 * for other nodes and for documents without one. Returns null when the charset is unsupported.
	 */
	public static byte[] getBytes( Node node, boolean expandEmptyElements )
	{
		try
		{
			String encoding = null;
			if ( node instanceof Document )
			{
				encoding = getEncoding( (Document) node );
				if ( encoding != null )
					encoding = XMLEncodings.getJavaEncoding( encoding );
			}
			if ( encoding == null )
				encoding = "UTF-8";

			ByteArrayOutputStream baos = new ByteArrayOutputStream( 100 );
			OutputStreamWriter osw = new OutputStreamWriter( baos, encoding );

			DomNodeWriter writer = new DomNodeWriter( osw, 2, expandEmptyElements);
			// A write failure is swallowed, and whatever bytes already reached the stream are
			// returned.
			try
			{
				writer.write( node );
				// The flush moves output still buffered in the writers into the byte stream before
				// it is read.
				writer.flush();
			}
			catch( IOException e )
			{
			}
			return baos.toByteArray();
		}
		catch( UnsupportedEncodingException e )
		{
			return null;
		}
	}

	/**
		* set an element to the given string
		*/
	public static void setString( Element parent, String name, String value ){
		Element element = setElement( parent, name );
		setText( element, value );
	}

	public static void setString( Element element, String value ){
		setText( element, value );
	}

	/**
		* set an element to the given string
		*/
	public static void setString( Element parent, String prefix, String name, String value ){
		setText( setElement( parent, prefix, name ), value );
	}

	//############################################################################
	// QUERYING
	//############################################################################

	public static boolean hasElements( Element element ){
		for( Node child=element.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
				return true;
		}
		return false;
	}

	public static boolean hasName( Element element, String name ){
		return element.getLocalName().equals( name );
	}

	/*
		* collects all descendant elements with the given local name
		*/
	public static void findAllElementsByName( Element element, String name, List slist ){
		NodeList list = element.getChildNodes();
		String lname;
		int len=list.getLength();

		for ( int i=0; i<len; i++ )
		{
			if ( list.item(i) instanceof Element )
			{
				lname = list.item(i).getLocalName();
				if ( lname!=null && lname.equals(name) )
					slist.add( list.item(i) );
				findAllElementsByName( (Element) list.item(i), name, slist );
			}
		}
	}

	/**
		* returns the first element with the specified name, otherwise null.
		*/
	public static Element findElementByName( Element element, String name ){
		NodeList list = element.getChildNodes();
		int length=list.getLength();

		for ( int i=0; i<length; i++ )
		{
			if ( list.item(i) instanceof Element )
			{
				String localName = list.item(i).getLocalName();
				if ( localName!=null && localName.equals(name) )
					return (Element) list.item(i);
			}
		}
		return null;
	}

	/**
		* returns the first element with the specified name, otherwise null.
		*/
	public static Element findElementByName( Element element, String prefix, String name ){
		NodeList list = element.getChildNodes();
		String nodename;
		int length=list.getLength();
		nodename = prefix+":"+name;

		for ( int i=0; i<length; i++ )
		{
			if ( list.item(i) instanceof Element )
			{
				Node node = list.item(i);

				String qname = node.getPrefix() + ":" + node.getLocalName();
				if ( qname!=null && qname.equals(nodename) )
					return (Element) node;
			}
		}
		return null;
	}

	/**
		* return the attribute corresponding to the name.
		* <p>The name is a specific Attribute Name in the form of "name" or
		* "prefix:name" when it is part of a namespace.
	 	*/
	public static Attr findAttributeByName( Element element, String name ){
		NamedNodeMap map = element.getAttributes();
		return (Attr) map.getNamedItem( name );
	}

	/*
        * return the attribute corresponding to the name.
	 	* <p>This method searches through the namespace prefix and name.
	 	* <p>If the namespace prefix and/or the namespace URI does not exist,
	 	* then this method will return null.
	 	*/
	public static Attr findAttributeByName( Element element, String prefix, String name ){
		Attr attr=null;
		NamedNodeMap map = element.getAttributes();
		int len = map.getLength();
		String pfx;
		String lname;

		for ( int i=0; i<len; i++ )
		{
			pfx = map.item(i).getPrefix();
			lname = map.item(i).getLocalName();
			if ( pfx!=null && pfx.equals(prefix) && lname!=null && lname.equals(name) )
			{
				attr = (Attr) map.item( i );
				break;
			}
		}
		return attr;
	}

	/**
		* returns true if the element has the given namespace and name
		*/
	public static boolean hasName( Element element, String namespace, String name ){
		// A null namespace accepts any namespace, including none.
		if ( !element.getLocalName().equals(name) )
			return false;
		if ( namespace == null )
			return true;
		if ( element.getNamespaceURI() == null )
			return false;
		return element.getNamespaceURI().equals( namespace );
	}

	public static boolean hasElement( Element element, String name ){
		return getElement( element, name ) != null;
	}

	/**
	 * The index is 1-based and counts element children only: with children text, <a>, comment,
	 * <b>, index 2 returns <b>. Index 0, a negative index or one past the count throws.
	 */
	public static Element getElementAt( Element element, int index ) throws IndexOutOfBoundsException {
		int n=0;
		for( Node child=element.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( !(child instanceof Element) )
				continue;
			else if ( ++n == index )
				return (Element) child;
		}
		throw new IndexOutOfBoundsException( index + " is an invalid index" );
	}

	public static Element removeElementAt( Element element, int index ){
		// A bad index throws from getElementAt before anything is removed.
		Element child=getElementAt( element, index );
		element.removeChild( child );
		return child;
	}

	/**
		* gets the first element with the specified namespace and name
		*/
	public static Element getElement( Node parent, String namespace, String name ){
		for( Node child=parent.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( (child instanceof Element) && name.equals(child.getLocalName()) && namespace.equals(child.getNamespaceURI()) )
				return (Element) child;
		}
		return null;
	}

	//############################################################################
	// IDS
	//############################################################################

	public static Hashtable getIds( Element element ){
		Hashtable table = new Hashtable();
		addIds( element, table );
		addChildIds( element, table );
		return table;
	}

	private static void addIds( Element element, Hashtable table ){
		NamedNodeMap list = element.getAttributes();
		for( int i=0;i<list.getLength();i++ )
		{
			Attr attr = (Attr) list.item(i);
			String name = attr.getName();
			
			if ( "id".equals(name) || "Id".equals(name))
				table.put( attr.getValue(), element );
		}
	}

	private static void addChildIds( Element element, Hashtable table ){
		for( Node child=element.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
			{
				addIds( (Element) child, table );
				addChildIds( (Element) child, table );
			}
		}
	}

	public static Elements getElements( Node node ){
		NodeList nodeList = node.getChildNodes();
		return new ElementsFilter( nodeList );
	}

	//############################################################################
	// GET INFORMATION
	//############################################################################

	/**
	 * gets a list of all elements with the specified name.
	 */
	public static Elements getElements( Node parent, String name ){
		VectorNodeList nodeList = new VectorNodeList();
		for( Node child=parent.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
			{
				Element element = (Element) child;
				if ( name.equals(element.getLocalName()) )
					nodeList.append( element );
			}
		}
		return new Elements( nodeList );
	}

	/**
	 * gets a list of all elements with the specified namespace and name
	 */
	public static Elements getElements( Node parent, String namespace, String name ){
		VectorNodeList nodeList = new VectorNodeList();
		for( Node child=parent.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Element )
			{
				Element element = (Element) child;
				if ( name.equals(element.getLocalName()) && namespace.equals(element.getNamespaceURI()) )
					nodeList.append( element );
			}
		}
		return new Elements( nodeList );
	}

	public static String getAttributeValue( Element element, String namespace, String name ){
		Attr attribute = element.getAttributeNodeNS( namespace, name );

		if ( attribute != null )
			return attribute.getValue();
		return null;
	}

	/**
	 * Matches the local name in any namespace and returns the first in attribute map order.
	 */
	public static String getAttributeValue( Element element, String name ){
		NamedNodeMap attrs = element.getAttributes();
		int size = attrs.getLength();
		for( int i=0; i<size; i++ )
		{
			Attr attribute = (Attr) attrs.item( i );
			if ( name.equals(attribute.getLocalName()) )
				return attribute.getValue();
		}
		return null;
	}

	public static javax.xml.namespace.QName getAttributeValueAsQName(
		Element element, String namespace, String name )
	{
		Attr attribute = element.getAttributeNodeNS(namespace, name);
		if(attribute == null)
			return null;
		// The first part is used unchanged as the namespace URI; the two-argument form instead
		// resolves it as a prefix against the declarations in scope.
		String[] parts = Strings.getParts(attribute.getValue());
		return new javax.xml.namespace.QName(parts[0], parts[1]);
	}

	public static javax.xml.namespace.QName getAttributeValueAsQName(Element element, String name)
	{
		NamedNodeMap attrs = element.getAttributes();
		int size = attrs.getLength();
		for(int i = 0; i < size; i++) {
			Attr attribute = (Attr)attrs.item(i);
			if(name.equals(attribute.getLocalName())) {
				String[] parts = Strings.getParts(attribute.getValue());
				return new javax.xml.namespace.QName(getNamespace(element, parts[0]), parts[1]);
			}
		}
		return null;
	}

	public static Attr getAttributeObject( Element element, String name ){
		NamedNodeMap attributes = element.getAttributes();
		int size = attributes.getLength();
		for( int i=0; i<size; i++ )
		{
			Attr attribute = (Attr) attributes.item( i );
			if ( name.equals(attribute.getLocalName()) )
				return attribute;
		}
		return null;
	}

	//############################################################################
	// NODES
	//############################################################################

	public static Nodes getNodes( Node node ){
		return new Nodes( node.getChildNodes() );
	}

	//############################################################################
	// DELETE
	//############################################################################

	public static void remove( Node node ){
		Node parent = node.getParentNode();
		if ( parent != null )
			parent.removeChild( node );
	}

	public static Element removeElement( Element parent, String name ){
		Element element=getElement( parent, name );
		if ( element != null )
			parent.removeChild( element );
		return element;
	}

	/**
	 * this removes the first child with the specified name from the parent and returns it,
	 * or returns null when the element cannot be found
	*/
	public static Element removeElement( Element parent, String namespace, String name ){
		Element element=getElement( parent, namespace, name );
		if ( element != null )
			parent.removeChild( element );

		return element;
	}

	/**
	 * this removes all elements with this name
	 */
	public static Elements removeElements( Element parent, String name ){
		VectorNodeList nodeList = new VectorNodeList();
		Node child = parent.getFirstChild();

		while ( child!=null )
		{
			if ( child instanceof Element )
			{
				Element child_element = (Element) child;
				if ( child_element.getLocalName().equals(name) )
				{
					nodeList.append( child_element );
					// The next sibling is read before removal, because a removed node no longer
					// links to its former siblings.
					child=child_element.getNextSibling();
					parent.removeChild( child_element );
				}
				else
					child = child.getNextSibling();
			}
			else
				child = child.getNextSibling();
		}

		return new Elements( nodeList );
	}

	/**
	 * this removes all elements with the namespace and name
	 */
	public static void removeElements( Element parent, String namespace, String name ){
		NodeList nodeList = parent.getElementsByTagNameNS( namespace, name );
		int length = nodeList.getLength();
		Node[] nodes = new Node[ length ];
		for( int i=0;i<length;i++ )
			nodes[i] = nodeList.item(i);
		for( int i=0;i<length;i++ )
			if ( nodes[i].getParentNode() == parent )
				parent.removeChild( nodes[i] );
	}

	/**
	 * removes all children of the node
	 */
	public static void removeChildren( Node parent ){
		// the child list is live, so keep removing the first child
		for( Node child=parent.getFirstChild(); child!=null; child=parent.getFirstChild() )
			parent.removeChild( child );
	}

	//############################################################################
	// UTIL
	//############################################################################

	public static String getVersion( org.w3c.dom.Document document )
	{
		// Other documents default to "1.0". getXmlVersion is a DOM Level 3 method that not every
		// implementation has, so it is looked up by reflection and any failure keeps the default.
		if ( document instanceof electric.xml.Document )
			return ((electric.xml.Document)document).getVersion();

		String version = "1.0";
		if (document == null)
			return version;

		// look up getXmlVersion reflectively; any failure keeps the default
		try
		{
			Method getXMLVersion = Document.class.getMethod("getXmlVersion");
			if(getXMLVersion != null)
				version =  (String )getXMLVersion.invoke(document, null);
		}
		catch(Exception ignore){}
		/***********************************************************************************************************
		* version variable is either default 1.0 or customized value
		**********************************************************************************************************/
		return version;
	}

	/**
	 * return the encoding of the XML document as it was declared in the XML text.
	 */
	public static String getInputEncoding( Document document ){
		return domParserWrapper.getInputEncoding( document );
	}

	/**
	 * return the encoding of the XML document as it was defined by the XML declaration,
	 * or null if there is no declaration. This method returns null if the document does not
	 * contain an XML declaration.
	 */
	public static String getXmlEncoding( Document document ){
		return domParserWrapper.getXmlEncoding( document );
	}

	/**
	 * Looked up under the key "xmlns", the convention getNamespace uses for the default namespace.
	 */
	public static String getDefaultNamespace( Element element ){
		return getNamespace( element, "xmlns" );
	}

	/**
	 * this returns a Dictionary that contains all the namespace info for the current element
	 * the returned dictionary contains the namespace prefixes as keys and the namepsace URIs
	 * as the values.
	 */
	public static Dictionary getNamespaces( Element element ){
		if ( element instanceof electric.xml.Element )
			return ((electric.xml.Element) element).getNamespaces();

		Hashtable namespaces = new Hashtable();

		NamedNodeMap attributes = element.getAttributes();
		for(int i = 0; i < attributes.getLength(); i++ )
		{
			Node node = attributes.item( i );
			if( isNamespace( (Attr) node ) )
				namespaces.put( node.getLocalName(), node.getNodeValue() );
		}

		return namespaces;
	}

	/*
		* returns the namespace for the given prefix
		*/
	public static String getNamespace( Node node, String prefix ){
		if ( node instanceof Parent )
		{
			Parent parent = (Parent) node;
			return parent.getNamespace( prefix );
		}
		else if ( node instanceof Element )
		{
			// An element without a matching declaration falls through to its parent node.
			String namespace = getNamespaceFromElement( (Element) node, prefix );
			if ( namespace != null )
				return namespace;
		}
		else if ( node instanceof Document )
			return getNamespaceFromDocument( (Document) node, prefix );

		return getNamespace( node.getParentNode(), prefix );
	}

	/**
	 * Matches declarations by attribute node name, "xmlns" or "xmlns:prefix", not by the
	 * attribute's namespace URI.
	 */
	private static String getNamespaceFromElement( Element element, String prefix ){
		NamedNodeMap attributes = element.getAttributes();
		boolean findDefault = ( "xmlns".equals(prefix) );

		for( int i=0; i<attributes.getLength(); i++ )
		{
			Attr attribute = (Attr) attributes.item( i );
			String name = attribute.getNodeName();

			if ( !findDefault )
			{
				String parts[] = Strings.getParts( name );
				if ( parts[0]!=null && parts[0].equals("xmlns") && parts[1].equals(prefix) )
					return attribute.getValue();
			}
			else if ( name.equals("xmlns") )
				return attribute.getValue();
		}
		return null;
	}

	private static String getNamespaceFromDocument( Document document, String prefix ) {

		String namespace = domParserWrapper.getNamespaceFromDocument( document, prefix );

		// A binding supplied for the document is copied onto the document element, so later
		// lookups find it there without asking the wrapper again.
		if ( namespace != null )
			setNamespace( getRoot(document), prefix, namespace );

		return namespace;
	}

	/**
		* gets a string from an element
		*/
	public static String getString( Element element ){
		Text text = getText( element );

		// Trimmed, unlike getTextString, which returns the text as stored.
		return text==null? null:text.getNodeValue().trim();
	}

	/**
		* gets a string from an element
		*/
	public static String getString( Element element, String name ){
		Text text = getText( element, name );

		return text==null? null:text.getNodeValue().trim();
	}

	/**
		* gets a string from an element
		*/
	public static String getString( Element element, String namespace, String name ){
		Text text = getText( element, namespace, name );

		return text==null? null:text.getNodeValue().trim();
	}


	/**
		* gets the text from the first text node in an element
		*/
	public static Text getText( Element element ){
		// Direct children only; a CDATA section also counts, being a Text subtype.
		for( Node child=element.getFirstChild(); child!=null; child=child.getNextSibling() )
		{
			if ( child instanceof Text )
				return (Text) child;
		}
		return null;
	}

	/**
		* gets the text
		*/
	public static Text getText( Element parent, String name ){
		Element element = getElement( parent, name );
		return element==null? null:getText(element);
	}

	/**
		* gets the text
		*/
	public static Text getText( Element parent, String namespace, String name ){
		Element element = getElement( parent, namespace, name );
		return element==null? null:getText(element);
	}

	/**
	 * returns the string value of the text associated with the node.  If the node does
	 * not have an associated text value, this method will return null
	 */
	public static String getTextString( Element element ){
		Text text = getText( element );
                
		return text==null? null:text.getNodeValue();
	}
	
	/**
	 * returns the text of the named child element resolved as a QName
	 */
	public static javax.xml.namespace.QName getTextAsQName( Element element, String name ){
		String string = getTextString( element, name );
		if ( string == null )
			return null;
		
		// The first colon splits prefix and name. The prefix is resolved from element, not from
		// the child holding the text; an unbound prefix throws NamespaceException.
		int index = string.indexOf( ':' );
		
		String ns;
		if ( index != -1 )
		{
			String prefix = string.substring( 0, index );
			string = string.substring( index+1 );
			
			ns = getNamespace( element, prefix );
			if ( ns == null )
				throw new NamespaceException("could not resolve " + prefix + ":" + string );
		}
		else
			ns = getDefaultNamespace( element );
		
		// No namespace in scope gives a QName without a namespace URI.
		if ( ns == null )
			return new javax.xml.namespace.QName( string );
		return new javax.xml.namespace.QName( ns, string );
	}

	/**
	 * returns the text of the named child element.  If the element is not found, then this
	 * method will return null
	 */
	public static String getTextString( Element element, String name ){
		Text text = getText( element, name );
                
		return text==null? null:text.getNodeValue();
	}

	/*
		* returns the text of the child element with the namespace and name.  If the element is
	 	* not found, then this method will return null
	 	*/
	public static String getTextString( Element element, String namespace, String name ){
		Text text = getText( element, namespace, name );
                
		return text==null? null:text.getNodeValue();
	}


	/**
		* gets a trimmed string from an element
		*/
	public static String getTrimTextString( Element element ){
		Text text = getText( element );

		return text==null? null:text.getNodeValue().trim();
	}

	/**
		* gets a trimmed string from an element
		*/
	public static String getTrimTextString( Element element, String name ){
		Text text = getText( element, name );

		return text==null? null:text.getNodeValue().trim();
	}


	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static boolean getBoolean( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing boolean value" );
			
		// "true" and "false" match in any case, while "1"/"0" and "yes"/"no" match only exactly as
		// written. The text is trimmed first; anything else throws.
		if ( text.equalsIgnoreCase("true") || text.equals("1") || text.equals("yes") )
			return true;
		 
		if ( text.equalsIgnoreCase("false") || text.equals("0") || text.equals("no") )
			return false;

		throw new NumberFormatException( "invalid value for the boolean argument. expected \"true\" or \"false\", but received - " + text );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static boolean getBoolean( Element element, String name ) throws NumberFormatException {
		return getBoolean( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static boolean getBoolean( Element element, String namespace, String name ) throws NumberFormatException {
		return getBoolean( needElement(element,namespace,name) );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setBoolean( Element element, boolean value ) {
		setText( element, value? "true":"false" );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static byte getByte( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing byte value" );

		return Byte.parseByte( text );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static byte getByte( Element element, String name ) throws NumberFormatException {
		return getByte( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static byte getByte( Element element, String namespace, String name ) throws NumberFormatException {
		return getByte( needElement(element,namespace,name) );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setByte( Element element, byte value ) {
		setText( element, Byte.toString(value) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static char getChar( Element element ) throws NumberFormatException {
		return (char) getShort( element );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static char getChar( Element element, String name ) throws NumberFormatException {
		return (char) getShort( element, name );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static char getChar( Element element, String namespace, String name ) throws NumberFormatException {
		return (char) getShort( element, namespace, name );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setChar( Element element, char value ) {
		setShort( element, (short) value );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static short getShort( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing short value" );

		return Short.parseShort( text );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static short getShort( Element element, String name ) throws NumberFormatException {
		return getShort( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static short getShort( Element element, String namespace, String name ) throws NumberFormatException {
		return getShort( needElement(element,namespace,name) );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setShort( Element element, short value ) {
		setText( element, Short.toString(value) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static int getInt( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing int value" );

		return Integer.parseInt( text );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static int getInt( Element element, String name ) throws NumberFormatException {
		return getInt( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static int getInt( Element element, String namespace, String name ) throws NumberFormatException {
		return getInt( needElement(element,namespace,name) );
	}

	/**
	 * set an element to the given string
	 */
	public static void setInt( Element element, int value ) {
		setText( element, Integer.toString(value) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static long getLong( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing long value" );

		return Long.parseLong( text );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static long getLong( Element element, String name ) throws NumberFormatException {
		return getLong( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static long getLong( Element element, String namespace, String name ) throws NumberFormatException {
		return getLong( needElement(element,namespace,name) );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setLong( Element element, long value) {
		setText( element, Long.toString(value) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static float getFloat( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing float value" );

		// XML Schema spells the infinities "INF" and "-INF", which Float parsing does not accept,
		// so these exact, case-sensitive spellings are handled first.
		if ( "NaN".equals(text) )
			return Float.NaN;
		else if ( "INF".equals(text) )
			return Float.POSITIVE_INFINITY;
		else if ( "-INF".equals(text) )
			return Float.NEGATIVE_INFINITY;

		return new Float(text).floatValue();
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static float getFloat( Element element, String name ) throws NumberFormatException {
		return getFloat( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static float getFloat( Element element, String namespace, String name ) throws NumberFormatException {
		return getFloat( needElement(element,namespace,name) );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setFloat( Element element, float value ) {
		// NaN falls through to Float.toString, which writes "NaN", the spelling getFloat reads
		// back.
		if ( value == Float.POSITIVE_INFINITY )
			setText( element, "INF" );
		else if ( value == Float.NEGATIVE_INFINITY )
			setText( element, "-INF" );
		else
			setText( element, Float.toString(value) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static double getDouble( Element element ) throws NumberFormatException {
		String text = getString( element );

		if ( text == null )
			throw new NumberFormatException( "missing double value" );
			
		// Same XML Schema spellings as getFloat, checked before the Java parse.
		if ( "NaN".equals(text) )
			return Double.NaN;
		else if ( "INF".equals(text) )
			return Double.POSITIVE_INFINITY;
		else if ( "-INF".equals(text) )
			return Double.NEGATIVE_INFINITY;

		return new Double(text).doubleValue();
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static double getDouble( Element element, String name ) throws NumberFormatException {
		return getDouble( needElement(element,name) );
	}

	/**
	 * @exception NumberFormatException the string cannot be parsed
	 */
	public static double getDouble( Element element, String namespace, String name ) throws NumberFormatException {
		return getDouble( needElement(element,namespace,name) );
	}
	
	/**
	 * set an element to the given string
	 */
	public static void setDouble( Element element, double value ) {
		// NaN falls through to Double.toString, which writes "NaN", the spelling getDouble reads
		// back.
		if ( value == Double.POSITIVE_INFINITY )
			setText( element, "INF" );
		else if ( value == Double.NEGATIVE_INFINITY )
			setText( element, "-INF" );
		else
			setText( element, Double.toString(value) );
	}

	/*
	 * on failure to find the element, always throw a NumberFormatException
	 */
	protected static Element needElement( Element element, String name ) throws NumberFormatException {
		// A missing child is reported as NumberFormatException, so the typed getters fail with a
		// single exception type.
		Element child = getElement( element, name );
		if ( child != null )
			return child;
		throw new NumberFormatException( "could not find element with name " + name );
	}

	/*
	 * on failure to find the element, always throw a NumberFormatException
	 */
	protected static Element needElement( Element element, String namespace, String name ) throws NumberFormatException {
		Element child = getElement( element, namespace, name );
		if ( child != null )
			return child;
		throw new NumberFormatException( "could not find element with name " + name );
	}

	/**
	 * Always appends a new child element, even when one with this name exists. Resolving the
	 * value's prefix may declare a namespace on the document element.
	 */
	public static Element setText( Element element, String name, javax.xml.namespace.QName qname ) {
		Element child = addElement( element, name );
		
		String value;
		String prefix = getPrefix( child, qname.getNamespaceURI() );
		if ( prefix != null && !prefix.equals("") )
			value = prefix+":"+qname.getLocalPart();
		else
			value = qname.getLocalPart();
		
		child.appendChild( child.getOwnerDocument().createTextNode(value) );
		
		return child;
	}
	
	/**
	 * A null value leaves the element untouched and returns null rather than the element.
	 */
	public static Element setText( Element element, String value ) {
		if ( value == null )
			return null;

		Document doc = element.getOwnerDocument();
		return setText( element, doc.createTextNode(value) );
	}

	/**
	 * Only the first Text child is replaced or removed; later text nodes stay. A null text removes
	 * that first one. CDATA sections count as Text here.
	 */
	public static Element setText( Element element, Text text ) {
		Text oldText = getText( element );
		if ( text == null )
		{
			if ( oldText != null )
				element.removeChild( oldText );
		}
		else if ( oldText == null )
			element.appendChild( text );
		else
			element.replaceChild( text, oldText );

		return element;
	}

	//############################################################################
	// ENCODING
	//############################################################################

	public static void setEncoding( Document doc, String encoding ){
		domParserWrapper.setEncoding( doc, encoding );
	}
	
	public static String getEncoding( Document doc ){
		return domParserWrapper.getEncoding( doc );
	}

	//############################################################################
	// WRITE XMLDecl
	//############################################################################

	public static void setWriteXMLDecl( Document doc, boolean value ){
		domParserWrapper.setWriteXMLDecl( doc, value );
	}
	
	public static boolean getWriteXMLDecl( Document doc ){
		return domParserWrapper.getWriteXMLDecl( doc );
	}
	
	//############################################################################
	// CONTEXT
	//############################################################################

	/**
	 * sets the context for this Document. The context simply allows users to
	 * pass information to the DomParserFactory when the document is parsed
	 */	 
	public static void setContext( Document doc, Hashtable context ){
		domParserWrapper.setContext( doc, context );
	}

	/**
	 * gets the the context for this Document. The context simply allows users to
	 * pass information to the DomParserFactory when the document is parsed
	 */	 
	public static Hashtable getContext( Document doc ){
		return domParserWrapper.getContext( doc );
	}

	
	//############################################################################
	// PARSE
	//############################################################################

	public static Document parse( InputStream inputStream ) throws ParserConfigurationException, SAXException, IOException {
		return parse(inputStream, 0);
	}
	
	public static Document parse( InputStream inputStream, int flags ) throws ParserConfigurationException, SAXException, IOException {
		Document doc = domParserWrapper.parse( inputStream, flags );
		return doc;
	}

	public static Document parse( byte[] bytes ) throws ParserConfigurationException, SAXException, IOException {
		InputStream is = new ByteArrayInputStream(bytes);
		return parse(is,0);
	}
	
	public static Document parse( byte[] documentBytes, int flags) throws ParserConfigurationException, SAXException, IOException {
		java.io.InputStream inputStream = new java.io.ByteArrayInputStream(documentBytes) ;
		return parse(inputStream, flags);
	}
	
	public static Document parse( String s ) throws ParserConfigurationException, SAXException, IOException {
		return parse(s,0);
	}
	
	public static Document parse( String documentString, int flags ) throws ParserConfigurationException, SAXException, IOException {
		Document doc = domParserWrapper.parse( documentString, flags );
		return doc;
	}
	
	public static Document parse( Reader reader ) throws ParserConfigurationException, SAXException, IOException {
		return parse(reader, 0);
	}

	public static Document parse( Reader reader, int flags ) throws ParserConfigurationException, SAXException, IOException {
		Document doc = domParserWrapper.parse( reader, flags );
		return doc;
	}
	
	public static Document parse( byte[] documentBytes, Hashtable context ) throws ParserConfigurationException, SAXException, IOException {
		Document doc = parse( documentBytes );
		setContext( doc, context );
		return doc;
	}
		
	//############################################################################
	// Namespace Routines
	//############################################################################

	/**
	*  Given a qualifiedName (prefix:name) create a Qname.
	*/
	public static QName createQName( String qualifiedName, Element context ){
		if( qualifiedName==null )
			return null;

		int colon = qualifiedName.indexOf( ':');
		String prefix = null, name = null, namespace = null;

		if( colon > -1 )
			prefix = qualifiedName.substring( 0, colon );

		// With no colon, colon is -1, so the name starts at index 0 and the prefix stays null.
		name = qualifiedName.substring( colon + 1, qualifiedName.length());
		namespace = getNamespace( context, prefix );
 		
		return new QName( namespace, name );
	}

}
