package electric.soap;

import electric.soap.util.SOAPEnvelopes;
import electric.soap.wsdl.WSDLTagData;
import electric.util.array.ByteArray;
import electric.util.mime.MIMEHeaders;
import electric.wsdl.WSDL;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.dom.VectorNodeList;
import electric.xml.dom.WriterUtils;
import electric.xml.substitute.OptimizationsWriter;
import electric.xml.substitute.TagData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * a SOAP message: an envelope document with its header blocks and body, the MIME headers
 * of its transport and the optimizations it was read or is written with.
 */
public class SOAPMessage implements ISOAPConstants
{
  private Document document;
  private MIMEHeaders mimeHeaders = new MIMEHeaders();
  private SOAPOptimizations optimizations = new SOAPOptimizations();
  private Hashtable attachments = new Hashtable(); // content id -> attachment
  private String attachmentStyle; // how attachments travel: "dime", else MIME

  /**
   * a SOAP 1.1 message with an empty body.
   */
  public SOAPMessage()
  {
    this( null );
  }

  /**
   * a message with an empty body in the envelope namespace soapVersion, SOAP 1.1 if null.
   */
  public SOAPMessage( String soapVersion )
  {
    newEnvelope( soapVersion == null ? SOAP11_ENVELOPE : soapVersion );
  }

  private void newEnvelope( String soapVersion )
  {
    document = DomUtils.newDocument();
    DomUtils.addElement( DomUtils.setRoot( document, "soap", "Envelope", soapVersion ), "soap", "Body" );
  }

  public String toString()
  {
    return WriterUtils.toString( document, 2 );
  }

  // ********** envelope **********

  public Document getDocument()
  {
    return document;
  }

  /**
   * makes the document, read with the optimizations, the envelope of this message.
   */
  public void setDocument( Document document, SOAPOptimizations optimizations )
  {
    this.document = document;
    this.optimizations = optimizations;
  }

  public Element getEnvelope()
  {
    return DomUtils.getRoot( document );
  }

  /**
   * @return the namespace of the envelope, which names the SOAP version
   */
  public String getSoapVersion()
  {
    return getEnvelope().getNamespaceURI();
  }

  public String getEnvelopeNamespace()
  {
    return getSoapVersion();
  }

  /**
   * @return the encodingStyle of the envelope or else of the body, or null
   */
  public String getEncodingStyle()
  {
    String style = DomUtils.getAttributeValue( getEnvelope(), getSoapVersion(), "encodingStyle" );
    Element body = getBody();

    if( style == null && body != null )
      style = DomUtils.getAttributeValue( body, getSoapVersion(), "encodingStyle" );

    return style;
  }

  // ********** header **********

  public Element getHeader()
  {
    return DomUtils.getElement( getEnvelope(), getSoapVersion(), "Header" );
  }

  /**
   * @return the header, added before the body if there was none
   */
  public Element addHeader()
  {
    Element header = getHeader();

    if( header == null )
    {
      header = document.createElementNS( getSoapVersion(), getEnvelope().getPrefix() + ":Header" );
      DomUtils.insertElement( getEnvelope(), header );
    }

    return header;
  }

  public Elements getHeaderElements()
  {
    Element header = getHeader();
    return header == null ? new Elements( new VectorNodeList() ) : DomUtils.getElements( header );
  }

  public Element getHeaderElement( String name )
  {
    Element header = getHeader();
    return header == null ? null : DomUtils.getElement( header, name );
  }

  public Element getHeaderElement( String namespace, String name )
  {
    Element header = getHeader();
    return header == null ? null : DomUtils.getElement( header, namespace, name );
  }

  /**
   * @return the header blocks that must be understood by the actor (role), or, if null,
   * those that name none
   */
  public Elements getMustUnderstandHeaderElements( String actor )
  {
    String version = getSoapVersion();
    VectorNodeList list = new VectorNodeList();

    for( Elements headers = getHeaderElements(); headers.hasMoreElements(); )
    {
      Element header = headers.next();
      String mustUnderstand = DomUtils.getAttributeValue( header, version, "mustUnderstand" );
      String role = DomUtils.getAttributeValue( header, version, version.equals( SOAP12_ENVELOPE ) ? "role" : "actor" );

      if( ("1".equals( mustUnderstand ) || "true".equals( mustUnderstand )) && (actor == null ? role == null : actor.equals( role )) )
        list.append( header );
    }

    return new Elements( list );
  }

  /**
   * adds a header block, copied if it belongs to another document.
   */
  public Element addHeaderElement( Element element )
  {
    return DomUtils.addElement( addHeader(), element );
  }

  /**
   * adds a header block of the namespace, declared with the prefix.
   */
  public Element addHeaderElement( String namespace, String prefix, String name )
  {
    Element element = DomUtils.addElementNS( addHeader(), namespace, prefix + ":" + name );
    DomUtils.setNamespace( element, prefix, namespace );
    return element;
  }

  // ********** body and fault **********

  public Element getBody()
  {
    return DomUtils.getElement( getEnvelope(), getSoapVersion(), "Body" );
  }

  public Element getFault()
  {
    Element body = getBody();
    return body == null ? null : DomUtils.getElement( body, getSoapVersion(), "Fault" );
  }

  /**
   * empties the body and adds a fault to it.
   */
  public Element addFault()
  {
    Element body = getBody();
    DomUtils.removeChildren( body );
    return DomUtils.addElement( body, getEnvelope().getPrefix(), "Fault" );
  }

  public boolean hasFault()
  {
    return getFault() != null;
  }

  public boolean isException()
  {
    return hasFault();
  }

  /**
   * makes this message a fault describing the throwable. a version mismatch that names the
   * envelope to answer in changes this message to that version first.
   */
  public void setException( Throwable throwable )
  {
    if( throwable instanceof VersionMismatchException )
    {
      String version = ((VersionMismatchException) throwable).getResponseVersion();

      if( version != null && !version.equals( getSoapVersion() ) )
        newEnvelope( version );
    }

    SOAPFaultInfo faultInfo = throwable instanceof SOAPException
      ? ((SOAPException) throwable).getFaultInfo()
      : SOAPFaultInfo.create( throwable, null );

    faultInfo.write( this );
  }

  // ********** transport **********

  public void addMIMEHeader( String name, String value )
  {
    mimeHeaders.addHeader( name, value );
  }

  public MIMEHeaders getMIMEHeaders()
  {
    return mimeHeaders;
  }

  /**
   * @return the SOAPAction header of the transport, or null
   */
  public String getSOAPAction()
  {
    return mimeHeaders.getHeader( "SOAPAction" );
  }

  public boolean hasAttachments()
  {
    return !attachments.isEmpty();
  }

  /**
   * @param href a reference to an attachment, "cid:" and its content id
   */
  public boolean hasAttachment( String href )
  {
    return attachments.containsKey( href.startsWith( "cid:" ) ? href.substring( 4 ) : href );
  }

  public String getAttachmentStyle()
  {
    return attachmentStyle;
  }

  public void setAttachmentStyle( String attachmentStyle )
  {
    this.attachmentStyle = attachmentStyle;
  }

  /**
   * @return the optimizations, never null
   */
  public SOAPOptimizations getOptimizations()
  {
    return optimizations;
  }

  public void setOptimizations( SOAPOptimizations optimizations )
  {
    this.optimizations = optimizations;
  }

  /**
   * reads the message from bytes written with the optimizations: an omitted envelope is put
   * back, in this message's SOAP version, and tags are read back by the codes of the WSDL.
   * @throws SOAPException if the tags were substituted by the codes of another WSDL
   */
  public void setBytes( byte[] bytes, SOAPOptimizations optimizations, WSDL wsdl )
    throws IOException, SAXException, ParserConfigurationException
  {
    if( optimizations.getEnvelopeOmission() )
      bytes = addEnvelope( bytes );

    this.optimizations = optimizations;
    document = DomUtils.parse( bytes );

    if( optimizations.getTagSubstitution() )
    {
      SOAPOptimizations.checkOptimizations( optimizations, wsdl );
      readTags( getEnvelope(), WSDLTagData.getTagData( wsdl ) );
    }
  }

  /**
   * @return the body content in an envelope that declares the prefixes of the parse context
   */
  private byte[] addEnvelope( byte[] content ) throws IOException
  {
    Hashtable context = new Hashtable( SOAPEnvelopes.getParseContext() );
    context.put( "soap", getSoapVersion() );
    StringBuffer envelope = new StringBuffer( "<soap:Envelope" );

    for( Enumeration prefixes = context.keys(); prefixes.hasMoreElements(); )
    {
      String prefix = (String) prefixes.nextElement();
      envelope.append( " xmlns:" ).append( prefix ).append( "='" ).append( context.get( prefix ) ).append( "'" );
    }

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    bytes.write( envelope.append( "><soap:Body>" ).toString().getBytes( "UTF-8" ) );
    bytes.write( content );
    bytes.write( "</soap:Body></soap:Envelope>".getBytes( "UTF-8" ) );
    return bytes.toByteArray();
  }

  /**
   * renames the node, its attributes and the elements below it from codes to tag names.
   */
  private static void readTags( Node node, TagData tagData )
  {
    String prefix = node.getPrefix();
    String name = tagData.getName( node.getLocalName() );

    if( prefix != null )
      name = tagData.getName( prefix ) + ":" + name;

    if( !name.equals( node.getNodeName() ) )
      node = node.getOwnerDocument().renameNode( node, node.getNamespaceURI(), name );

    Node[] attributes = new Node[ node.hasAttributes() ? node.getAttributes().getLength() : 0 ];

    for( int i = 0; i < attributes.length; i++ )
      attributes[ i ] = node.getAttributes().item( i );

    for( int i = 0; i < attributes.length; i++ )
      readTags( attributes[ i ], tagData );

    for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
    {
      if( child.getNodeType() == Node.ELEMENT_NODE )
        readTags( child, tagData );
    }
  }

  public ByteArray getByteArray()
  {
    return DomUtils.getByteArray( document );
  }

  /**
   * @return the message written with its optimizations, tags by the codes of the WSDL
   */
  public ByteArray getByteArray( WSDL wsdl ) throws IOException
  {
    if( !optimizations.hasOptimizations() )
      return getByteArray();

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    OutputStreamWriter output = new OutputStreamWriter( bytes, "UTF-8" );
    OptimizationsWriter writer = new OptimizationsWriter( optimizations.getTagSubstitution() ? WSDLTagData.getTagData( wsdl ) : null, optimizations );
    writer.setWriter( output );
    writer.write( document );
    output.flush();
    return new ByteArray( bytes.toByteArray() );
  }
}
