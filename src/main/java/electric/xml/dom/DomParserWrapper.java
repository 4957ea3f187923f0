package electric.xml.dom;

import electric.util.encoding.XMLEncodings;
import electric.util.log.Log;
import electric.util.string.Strings;
import electric.xml.jaxp.TMEDocumentBuilderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
  * The class wraps up a common interface to the Document Object Model. This
  * will be able to work with any Java XML processor utilizing JAXP
  *
  */
public class DomParserWrapper
{
	public static final int BUILDER_POOL_SIZE = 50;
	
	/** quick access to parser factory */
    private DocumentBuilderFactory dbFactory = null;

    /** document builder pools used to save a small bit of time not creating new ones all the time*/
    private DocumentBuilderPool dbPoolKeepWhitespace = new DocumentBuilderPool(BUILDER_POOL_SIZE);
    private DocumentBuilderPool dbPoolIgnoreWhitespace = new DocumentBuilderPool(BUILDER_POOL_SIZE);

    /** holds some state information for this document */
    public Map domDocumentState = Collections.synchronizedMap(new WeakHashMap());


    /** default parser to use. True for exml, false otherwise*/
    private static boolean useExml = false;

	/** caching directory location of DTDs if any.  If null no caching will be done. */
	private static String entityCacheLocation  = null;

	public final static int KEEP_WHITESPACE = 1;

    public DomParserWrapper()
    {
        if (useExml)
        {
	        dbFactory = new TMEDocumentBuilderFactory();
        }
        else
        {
	        dbFactory = DocumentBuilderFactory.newInstance();
        }

        // do not load external entities
        disableExternalEntities();
        dbFactory.setNamespaceAware( true );
    }

	/**
	 * turns off loading of external general and parameter entities on the factory
	 */
	private void disableExternalEntities()
	{
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
		try {
			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException pce) {
			pce.printStackTrace();
		}
	}


	/**
	 * creates a new Empty Document object
	 */
	public Document newDocument() throws ParserConfigurationException
	{
	   // Building a blank document reuses the ignore-whitespace pool, so a builder made here may
	   // later serve parse calls without KEEP_WHITESPACE.
	   DocumentBuilderPool pool = dbPoolIgnoreWhitespace;
       DocumentBuilder db = pool.getDocumentBuilder();
       if( db == null ) {
	       // The factory is shared by every thread using this wrapper, so its settings and
	       // newDocumentBuilder are done under its lock to keep one caller's settings out of
	       // another's builder.
	       synchronized( dbFactory ) {

				// do not load external entities
	           disableExternalEntities();

		       dbFactory.setIgnoringElementContentWhitespace(true);
		       db = dbFactory.newDocumentBuilder();
	       }
       }
       Document doc = db.newDocument();
       // The builder goes back to the pool as soon as the document exists; it is not tied to the
       // document afterwards.
       pool.putDocumentBuilder(db);

       DocumentState state = new DocumentState();
       state.encoding = "UTF-8";
       // State is held in a weak map keyed by the document, so it lives only as long as the
       // document is reachable elsewhere.
       domDocumentState.put(doc, state);

       return doc;
	}

    public Document newDocument(Document doc)
    {
        try
        {
            // A fresh document is made and only the top-level nodes are copied into it, because
            // nodes of another document cannot be appended directly.
            Document newDoc = newDocument();

	        NodeList children = doc.getChildNodes();
	        int size = children.getLength();
	        for( int i = 0; i < size; i++ ) {
		        Node child = children.item(i);
		        Node newChild;
				if( child instanceof Element ) {
					Element element = (Element) child;
					newChild = DomUtils.newElement(newDoc,element);
		        }
		        else if( child instanceof CDATASection ) {
			        CDATASection cdata = (CDATASection)child;
			        newChild = newDoc.createCDATASection(cdata.getData());
		        }
		        else if( child instanceof Text ) {
			        Text text = (Text)child;
			        newChild = newDoc.createTextNode(text.getData());
		        }
		        else if( child instanceof Comment ) {
			        Comment comment = (Comment)child;
			        newChild = newDoc.createComment(comment.getData());
		        }
		        else if( child instanceof ProcessingInstruction ) {
			        ProcessingInstruction pi = (ProcessingInstruction)child;
			        newChild = newDoc.createProcessingInstruction(pi.getTarget(),pi.getData());
		        }
		        else {
			        // Node types not listed, such as a document type, are dropped from the copy.
			        continue;
		        }

		        newDoc.appendChild(newChild);
	        }

		    DocumentState documentState = getDocumentState(doc);
		    DocumentState newDocumentState = getDocumentState(newDoc);
		    // Both states are fetched through getDocumentState, so a source document without
		    // recorded state still yields a state on each side before copying.
		    newDocumentState.copy(documentState);

	        return newDoc;
        }
        catch (ParserConfigurationException e)
        {
            Log.logException(e);
            // Only the message survives in the unchecked exception; the cause itself is logged
            // just before.
            throw new RuntimeException(e.getMessage());
        }

    }


	public Document parse(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException
	{
		return parse( inputStream, 0);
	}

	/**
	 *
	 * @param inputStream the input stream
	 * @param flags KEEP_WHITESPACE
	 * @return
	 */
	public Document parse(InputStream inputStream, int flags ) throws ParserConfigurationException, IOException, SAXException
	{
		// Flags are a bit mask: 0 clears KEEP_WHITESPACE and selects the ignore-whitespace pool, 1
		// selects the keep-whitespace pool.
		boolean ignoreWhitespace = (flags & KEEP_WHITESPACE) == 0 ? true : false;

		DocumentBuilderPool pool;
		if( ignoreWhitespace ) pool = dbPoolIgnoreWhitespace;
		else pool = dbPoolKeepWhitespace;

        // A null from the pool means none is free, so a new builder is made from the shared
        // factory.
        DocumentBuilder db = pool.getDocumentBuilder();
        if( db == null ) {
	        synchronized( dbFactory )
	        {
	            disableExternalEntities();

		         // element content whitespace is ignored for both pools
	            dbFactory.setIgnoringElementContentWhitespace(true);
		         // Builders made in this path drop comments from parsed input, whichever pool they
		         // later return to.
		         dbFactory.setIgnoringComments(true);
		         db = dbFactory.newDocumentBuilder();
	        }
        }
		// The entity resolver is set on every use, so a pooled builder picks up a cache location
		// changed after it was made.
		db.setEntityResolver( new CacheEntityResolver( entityCacheLocation) );
        Document doc = db.parse(inputStream);
        // The builder returns to the pool only after a successful parse; if parse throws, it is
        // simply not reused.
        pool.putDocumentBuilder(db);

        DocumentState state = new DocumentState();
        // The encoding kept for later writing comes from the declaration or the input, and may be
        // null if neither is known.
        state.encoding = getDocXmlEncoding(doc);
		domDocumentState.put(doc, state);

		return doc;
	}

	public Document parse(String xml) throws ParserConfigurationException, IOException, SAXException
	{
		return parse( xml, 0 );
	}

	public Document parse(String xml,int flags) throws ParserConfigurationException, IOException, SAXException
	{
		StringReader reader = new StringReader(xml);
		return parse( reader, flags );
	}

	public Document parse(Reader reader) throws ParserConfigurationException, IOException, SAXException
	{
		return parse( reader, 0 );
	}

	public Document parse(Reader reader, int flags ) throws ParserConfigurationException, IOException, SAXException
	{
		boolean ignoreWhitespace = (flags & KEEP_WHITESPACE) == 0 ? true : false;

		DocumentBuilderPool pool;
		if( ignoreWhitespace ) pool = dbPoolIgnoreWhitespace;
		else pool = dbPoolKeepWhitespace;

        DocumentBuilder db = pool.getDocumentBuilder();
        if( db == null ) {
	        synchronized( dbFactory )
	        {
	            disableExternalEntities();

		         // element content whitespace is ignored for both pools
	            dbFactory.setIgnoringElementContentWhitespace(true);
		         dbFactory.setIgnoringComments(true);
		         db = dbFactory.newDocumentBuilder();
		         // In this path the resolver is set only when the builder is first made, so a
		         // reused builder keeps the cache location from its creation.
		         db.setEntityResolver( new CacheEntityResolver( entityCacheLocation) );
	        }
        }
        // Wrapping the reader in an InputSource means the parser reads characters already decoded,
        // so the declared encoding does not decode the bytes.
        Document doc = db.parse(new InputSource(reader));
        pool.putDocumentBuilder(db);

        DocumentState state = new DocumentState();
        state.encoding = getDocXmlEncoding(doc);
		domDocumentState.put(doc, state);

		return doc;
	}


	/**
	 * gets the state associated with a given document.  Creates a new one first if there isn't one.
	 * TODO: should probably generate an error if there is no state.
	 * @param doc
	 * @return
	 */
	private DocumentState getDocumentState(Document doc)
	{
		// The state map is synchronized, but the get and put here are separate calls, so two
		// threads may each create a state for the same new document.
		DocumentState state = (DocumentState) domDocumentState.get(doc);
		if( state == null )
		{
			state = new DocumentState();
			domDocumentState.put(doc, state);
		}
		return state;
	}

	/**
	 * set the encoding for the document object
	 * @param doc
	 * @param enc
	 */
	public void setEncoding( Document doc, String enc )
	{
		DocumentState state = getDocumentState(doc);
		state.encoding = enc;
	}

	/**
	 * gets the encoding for the document object
	 * @param doc
	 */
	public String getEncoding( Document doc )
	{
		DocumentState state = getDocumentState(doc);
		return state.encoding;
	}

	/**
	 * sets the boolean that determines whether we are writing an XML decl or not.
	 * @param doc
	 * @param writeXMLDecl
	 */
	public void setWriteXMLDecl( Document doc, boolean writeXMLDecl )
	{
		DocumentState state = getDocumentState(doc);
		state.writeXMLDecl = writeXMLDecl;
	}

	/**
	 * gets the boolean that controls whether we write an XML decl when serializing or not
	 * @param doc
	 * @return
	 */
	public boolean getWriteXMLDecl(Document doc)
	{
		DocumentState state = getDocumentState(doc);
		return state.writeXMLDecl;
	}

	/**
	 * sets the context to be used for generating new namespace prefixes
	 * @param doc
	 * @param context
	 */
	public void setContext(Document doc,Hashtable context)
	{
		DocumentState state = getDocumentState(doc);
		state.context = context;
	}

	/**
	 * gets the context to be used for generating new namespace prefixes
	 * @param doc
	 */
	public Hashtable getContext(Document doc)
	{
		DocumentState state = getDocumentState(doc);
		return state.context;
	}


	/**
	 * returns the XML encoding to be used for a given doc
	 * @param doc
	 * @return
	 */
   	private String getDocXmlEncoding(Document doc)
   	{
		String encoding = getXmlEncoding(doc);
	   	if( encoding == null )
	   	{
		   	String javaEncoding = getInputEncoding(doc);
		   	// The input encoding is a Java encoding name and is converted to its XML name before
		   	// use.
		   	if( javaEncoding != null )
				encoding = XMLEncodings.getXMLEncoding(javaEncoding);
	   	}
		return encoding;
   	}


   /**
	* returns the input encoding used to parse the doc
	*
	* @param document
	* @return
	*/
	public String getInputEncoding(Document document)
	{
	   if(document == null) return null;

	   try
	   {
		   // Reflection lets this work with DOM implementations that lack getInputEncoding; any
		   // failure, including no such method, yields null.
		   Method getInputEncoding = Document.class.getMethod("getInputEncoding");
		   if( getInputEncoding == null ) return null;

		   return (String) getInputEncoding.invoke( document, null );
	   }

	   catch ( Exception e )
	   {
		   return null;
	   }
	}

	/**
	 * returns the XML encoding used by a given doc if provided
	 *
	 * @param document
	 * @return
	 */
	public String getXmlEncoding(Document document)
	{
	   if(document == null) return null;

	   String encoding = null;
	   try
	   {
			// Called through reflection for the same reason; a missing method or failed call
			// leaves the encoding null.
			Method getXmlEncoding = Document.class.getMethod("getXmlEncoding");
			if( getXmlEncoding != null )
			{
				encoding = (String) getXmlEncoding.invoke( document, null );
			}
	   }
	   catch( Exception e ) {}

	   return encoding;
	}

	/**
	 * returns the namespace to be used for a given prefix
	 * @param document
	 * @param prefix
	 * @return
	 */
	public String getNamespaceFromDocument( Document document, String prefix)
	{
		DocumentState state = getDocumentState(document);

		// not sure this will ever happen, but just to be safe
		if( state == null ) return null;

		// The xml prefix is bound by the XML namespaces rule and is answered before any document
		// lookup.
		if( "xml".equals(prefix) )
			return "http://www.w3.org/XML/1998/namespace";


		// Lookup order is the document context, then prefixes registered on the document state,
		// then the fixed xsi fallback.
		Hashtable context = DomUtils.getContext(document);
	    if( context != null )
	    {
		    String namespace = (String) context.get(prefix);
		    if( namespace != null )
			    return namespace;
		}

        if(state.getPotentialNamespace(prefix) != null){
            return state.getPotentialNamespace(prefix);
        }

		// a little hack since it's pain getting this to work right otherwise.
		if( "xsi".equalsIgnoreCase(prefix) ) return "http://www.w3.org/2001/XMLSchema-instance";

		return null;
	}

	public void addPotentialNamespacePrefix(Document doc, String prefix, String namespace){
			DocumentState state = getDocumentState(doc);
	        state.addPotentialNamespacePrefix(prefix,namespace);
	 }

	/**
	  * gets a namespace prefix to be used for a given namespace
	  * @param element element which is implying using a certain namespace
	  * @param namespace namespace being implied
	  */
	 public String getNamespacePrefix( Element element, String namespace )
	 {
		// walks up the xml tree from this element until it reaches the top.
		// if there is a namespace declaration that matches will return the prefix
		NamedNodeMap attributes = element.getAttributes();
		int length = attributes.getLength();
		for( int i = 0; i < length; i++ ) {
			Attr attribute = (Attr) attributes.item(i);
			// Only attributes whose first name part is xmlns count, so a default namespace
			// declaration without a prefix is not matched here.
			String[] parts = Strings.getParts(attribute.getNodeName());
			if( parts[0] != null && parts[0].equals("xmlns")  )
			{
				if( attribute.getValue().equals(namespace) ){
					return parts[1];
				}
			}
		}

		// recurse onto parent if there is one
		Node parent = element.getParentNode();
		if(parent != null && parent instanceof Element){
			// Recursion stops at the first ancestor that is not an element, usually the document
			// node.
			return getNamespacePrefix((Element)parent,namespace);
		}

		// if we didn't pickup a prefix from the doc, try picking one up from the document state
		Document doc = element.getOwnerDocument();
		DocumentState ds = getDocumentState(doc);
		String prefix = ds.getPotentialNamespacePrefix(namespace);
		if(prefix != null){
			// A prefix found only in document state is declared on the element where the walk
			// ended, so the written output carries it.
			DomUtils.setNamespace(element,prefix,namespace);
			return prefix;
		}

		return null;
	 }


	/**
	 * when true exml is used.  false by default
	 */
	public static boolean isUseExml() {
		return useExml;
	}

	/**
	 * sets whether or not to use exml
	 * @param useExml
	 */
	public static void setUseExml(boolean useExml) {
		DomParserWrapper.useExml = useExml;
	}

	/**
	 * sets the location for dtd caching
	 * @param sCacheDir
	 */
	public static void setEntityCacheLocation( String sCacheDir ) {
		entityCacheLocation = sCacheDir;
	}

	/**
	 * gets the location used for dtd caching
	 * @return location of dtd caching
	 */
	public static String getEntityCacheLocation() {
		return entityCacheLocation;
	}

	public DocumentBuilderFactory getDbFactory() {
		return dbFactory;
	}

	/**
	 * sets the document builder factory to be used
	 * @param dbFactory
	 */
	public void setDbFactory( DocumentBuilderFactory dbFactory )
	{
		this.dbFactory = dbFactory;
		// Pooled builders were made by the old factory, so both pools are emptied to keep them
		// from being handed out again.
		dbPoolIgnoreWhitespace.clear();
		dbPoolKeepWhitespace.clear();
	}
}
