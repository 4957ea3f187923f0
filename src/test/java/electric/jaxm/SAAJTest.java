/*
 * Exercises the SAAJ API through its standard factories, which a @BeforeClass method points at the
 * electric.jaxm implementations. Messages come from newMessage, which chooses the SOAP version
 * through a system property just for that call. Many tests write a message to bytes and parse it
 * back through reread to check what survives the round trip. Two tests run real HTTP exchanges.
 * One calls a service published on a server that HTTP.startup starts. The other calls a JDK
 * HttpServer that echoes the request back.
 */
package electric.jaxm;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Enumeration;
import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Detail;
import javax.xml.soap.DetailEntry;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import com.sun.net.httpserver.HttpServer;

import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Context;
import electric.util.mime.MIMEData;
import electric.webserver.WebServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

public class SAAJTest
{
  /**
   * Passed to newMessage to get a SOAP 1.2 message, and compared with the namespaces of the faults
   * read back.
   */
  static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";

  @BeforeClass
  public static void factories()
  {
    // as SOAPModuleConfig sets them at start-up
    System.setProperty( "javax.xml.soap.MessageFactory", "electric.jaxm.MessageFactoryImpl" );
    // Set before any test, so every MessageFactory.newInstance and SOAPFactory.newInstance call,
    // which consult these system properties, yields the electric.jaxm classes.
    System.setProperty( "javax.xml.soap.SOAPFactory", "electric.jaxm.SOAPFactoryImpl" );
  }

  public interface IInvoices
  {
    /**
     * The operation attachmentsAreWrittenReadAndSent calls by the body element "file". Its result
     * is not checked.
     */
    int file();
  }

  /** answers with an attachment that names those of the request */
  public static class Invoices implements IInvoices
  {
    public int file()
    {
      String receipt = "received";
      // The request's attachments are read from the thread's Context under
      // "unreferencedAttachments".
      for( Enumeration parts = Context.thread().getProperties( "unreferencedAttachments" ); parts.hasMoreElements(); )
      {
        MIMEData part = (MIMEData) parts.nextElement();
        // Appends " id type length" for each part. The test expects "received inv1 text/plain 17
        // bin application/octet-stream 4": ids without their angle brackets, and the byte counts
        // of the two parts.
        receipt += " " + part.getContentId() + " " + part.getContentType() + " " + part.getBytes().length;
      }
      // Attached to the response through "responseUnreferencedAttachments", which the caller reads
      // back as its only attachment.
      Context.thread().addProperty( "responseUnreferencedAttachments", new MIMEData( receipt.getBytes(), "text/plain" ) );
      return 0;
    }
  }

  static SOAPMessage newMessage( String version ) throws SOAPException
  {
    // With null the property is cleared, so the default SOAP 1.1 envelope is built.
    if( version == null )
      System.clearProperty( "com.talrero.soap.SOAPMessage.version" );
    else
      System.setProperty( "com.talrero.soap.SOAPMessage.version", version );

    try
    {
      return MessageFactory.newInstance().createMessage();
    }
    finally
    {
      // Cleared in finally, so the version cannot leak into later messages even when createMessage
      // throws.
      System.clearProperty( "com.talrero.soap.SOAPMessage.version" );
    }
  }

  @Test
  public void factoryGivesThisImplementation() throws Exception
  {
    SOAPMessage message = newMessage( null );
    assertTrue( MessageFactory.newInstance() instanceof MessageFactoryImpl );
    assertTrue( SOAPMessageHelper.valid( message ) );
    // Without a version the envelope uses the SOAP 1.1 namespace.
    assertEquals( "http://schemas.xmlsoap.org/soap/envelope/", message.getSOAPPart().getEnvelope().getNamespaceURI() );
    assertTrue( SOAPFactory.newInstance() instanceof SOAPFactoryImpl );
  }

  @Test
  public void buildsWritesAndReadsMessage() throws Exception
  {
    SOAPMessage message = newMessage( null );
    SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
    SOAPHeaderElement block = message.getSOAPHeader().addHeaderElement( envelope.createName( "auth", "a", "urn:auth" ) );
    block.setActor( "urn:next" );
    block.setMustUnderstand( true );
    block.addTextNode( "secret" );
    // This header block has the same actor but no mustUnderstand. So the must-understand scan
    // finds only auth, while the plain scans find both blocks.
    envelope.getHeader().addHeaderElement( envelope.createName( "trace", "t", "urn:trace" ) ).setActor( "urn:next" );
    SOAPBodyElement request = message.getSOAPBody().addBodyElement( envelope.createName( "order", "o", "urn:orders" ) );
    // Declaring "x" on order is what lets item use that prefix next; the undeclared "nope" prefix
    // below throws instead.
    request.addNamespaceDeclaration( "x", "urn:x" );
    // addTextNode returns the element itself, so the count attribute lands on item, not on the
    // text.
    request.addChildElement( "item", "x" ).addTextNode( "pen" ).addAttribute( new QName( "count" ), "2" );
    request.addChildElement( new QName( "urn:orders", "note", "o" ) ).setValue( "fast" );
    try
    {
      request.addChildElement( "item", "nope" );
      fail( "unbound prefix" );
    }
    catch( SOAPException expected )
    {
    }

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo( out );
    // writeTo fills in the Content-Type, which for SOAP 1.1 is text/xml in UTF-8.
    assertEquals( "text/xml; charset=utf-8", message.getMimeHeaders().getHeader( "Content-Type" )[ 0 ] );
    MimeHeaders headers = new MimeHeaders();
    headers.addHeader( "Content-Type", "text/xml" );
    SOAPMessage read = MessageFactory.newInstance().createMessage( headers, new ByteArrayInputStream( out.toByteArray() ) );

    Iterator blocks = read.getSOAPHeader().examineMustUnderstandHeaderElements( "urn:next" );
    SOAPHeaderElement auth = (SOAPHeaderElement) blocks.next();
    assertFalse( blocks.hasNext() );
    assertEquals( "urn:auth", auth.getElementName().getURI() );
    assertEquals( "urn:next", auth.getActor() );
    assertTrue( auth.getMustUnderstand() );
    assertEquals( "secret", auth.getValue() );
    // Clearing mustUnderstand on the read copy drops its only block from the must-understand scan.
    auth.setMustUnderstand( false );
    assertFalse( read.getSOAPHeader().examineMustUnderstandHeaderElements( "urn:next" ).hasNext() );
    // Examining leaves the blocks in place, so both are counted on the read copy.
    assertEquals( 2, count( read.getSOAPHeader().examineHeaderElements( "urn:next" ) ) );
    // Extracting detaches the blocks. It runs on the original message, so the read copy is not
    // affected.
    assertEquals( 2, count( message.getSOAPHeader().extractHeaderElements( "urn:next" ) ) );

    SOAPBodyElement order = (SOAPBodyElement) read.getSOAPBody().getChildElements( new QName( "urn:orders", "order" ) ).next();
    SOAPElement item = (SOAPElement) order.getChildElements( new QName( "urn:x", "item" ) ).next();
    assertEquals( "pen", item.getValue() );
    assertEquals( "2", item.getAttributeValue( new QName( "count" ) ) );
    assertEquals( "urn:x", order.getNamespaceURI( "x" ) );
    assertEquals( "fast", ((SOAPElement) order.getChildElements( new QName( "urn:orders", "note" ) ).next()).getValue() );
    assertEquals( "order", item.getParentElement().getElementName().getLocalName() );
  }

  @Test
  public void soap11FaultWithDetail() throws Exception
  {
    SOAPMessage message = newMessage( null );
    SOAPBody body = message.getSOAPBody();
    body.addBodyElement( SOAPFactory.newInstance().createName( "gone" ) );
    SOAPFault fault = body.addFault();
    // Adding the fault leaves no "gone" element in the body.
    assertFalse( body.getChildElements( new QName( "gone" ) ).hasNext() );
    // The fault code is given as a Name in the SOAP 1.1 namespace, and it reads back as the
    // prefixed string "soap:Client".
    fault.setFaultCode( SOAPFactory.newInstance().createName( "Client", "soap", "http://schemas.xmlsoap.org/soap/envelope/" ) );
    fault.setFaultString( "bad order" );
    fault.setFaultActor( "urn:shop" );
    Detail detail = fault.addDetail();
    detail.addDetailEntry( SOAPFactory.newInstance().createName( "reason", "e", "urn:errors" ) ).addTextNode( "no stock" );
    detail.addDetailEntry( SOAPFactory.newInstance().createName( "item" ) ).addTextNode( "pen" );
    try
    {
      // A body may hold one fault, so a second addFault throws.
      body.addFault();
      fail( "second fault" );
    }
    catch( SOAPException expected )
    {
    }

    SOAPMessage read = reread( message );
    SOAPFault readFault = read.getSOAPBody().getFault();
    assertTrue( read.getSOAPBody().hasFault() );
    assertEquals( "soap:Client", readFault.getFaultCode() );
    assertEquals( "Client", readFault.getFaultCodeAsName().getLocalName() );
    assertEquals( "http://schemas.xmlsoap.org/soap/envelope/", readFault.getFaultCodeAsName().getURI() );
    assertEquals( "bad order", readFault.getFaultString() );
    assertEquals( "urn:shop", readFault.getFaultActor() );
    Iterator entries = readFault.getDetail().getDetailEntries();
    DetailEntry reason = (DetailEntry) entries.next();
    assertEquals( "urn:errors", reason.getElementName().getURI() );
    assertEquals( "no stock", reason.getValue() );
    assertEquals( "pen", ((DetailEntry) entries.next()).getValue() );
    assertFalse( entries.hasNext() );
  }

  @Test
  public void soap12FaultWithReasonLanguage() throws Exception
  {
    SOAPMessage message = newMessage( SOAP12 );
    SOAPFault fault = message.getSOAPBody().addFault();
    // In SOAP 1.2 the code is given as a prefixed string and reads back unchanged.
    fault.setFaultCode( "env:Sender" );
    // The locale is written as xml:lang "fr-FR" on the 1.2 Text element, as checked on the DOM
    // below.
    fault.setFaultString( "commande invalide", Locale.FRANCE );
    fault.addDetail().addDetailEntry( SOAPFactory.newInstance().createName( "code", "e", "urn:errors" ) ).addTextNode( "42" );

    SOAPMessage read = reread( message );
    // SOAP 1.2 messages are written as application/soap+xml rather than text/xml.
    assertEquals( "application/soap+xml; charset=utf-8", message.getMimeHeaders().getHeader( "Content-Type" )[ 0 ] );
    SOAPFault readFault = read.getSOAPBody().getFault();
    assertEquals( SOAP12, readFault.getNamespaceURI() );
    assertEquals( "env:Sender", readFault.getFaultCode() );
    assertEquals( "commande invalide", readFault.getFaultString() );
    assertEquals( Locale.FRANCE, readFault.getFaultStringLocale() );
    // getContent exposes the part as a DOMSource over its Document, which lets the test read the
    // raw lang attribute.
    Document document = (Document) ((DOMSource) read.getSOAPPart().getContent()).getNode();
    assertEquals( "fr-FR", ((org.w3c.dom.Element) document.getElementsByTagNameNS( SOAP12, "Text" ).item( 0 )).getAttributeNS( "http://www.w3.org/XML/1998/namespace", "lang" ) );
    assertEquals( SOAP12, readFault.getDetail().getNamespaceURI() );
    assertEquals( "42", ((DetailEntry) readFault.getDetail().getDetailEntries().next()).getValue() );
  }

  @Test
  public void factoryElementsAreCopiedIntoMessages() throws Exception
  {
    SOAPFactory factory = SOAPFactory.newInstance();
    SOAPElement element = factory.createElement( "order", "o", "urn:orders" );
    element.addChildElement( "item", "o" ).addTextNode( "pen" );
    // With prefix "c" on the QName, the code string becomes "c:Late" and keeps its namespace.
    SOAPFault fault = factory.createFault( "why", new QName( "urn:codes", "Late", "c" ) );
    assertEquals( "c:Late", fault.getFaultCode() );
    assertEquals( "urn:codes", fault.getFaultCodeAsName().getURI() );

    SOAPMessage message = newMessage( null );
    // The factory element is added as a copy, and because it sits directly under the body it
    // becomes a SOAPBodyElement.
    SOAPElement copy = message.getSOAPBody().addChildElement( element );
    assertTrue( copy instanceof SOAPBodyElement );
    SOAPElement item = (SOAPElement) reread( message ).getSOAPBody().getChildElements( new QName( "urn:orders", "order" ) ).next();
    assertEquals( "pen", ((SOAPElement) item.getChildElements( new QName( "urn:orders", "item" ) ).next()).getValue() );
  }

  @Test
  public void attachmentParts() throws Exception
  {
    SOAPMessage message = newMessage( null );
    AttachmentPart part = message.createAttachmentPart();
    message.addAttachmentPart( part );
    assertEquals( 1, message.countAttachments() );
    // The same part object comes back, not a copy.
    assertSame( part, message.getAttachments().next() );
    message.removeAllAttachments();
    assertEquals( 0, message.countAttachments() );
  }

  @Test
  public void attachmentsAreWrittenReadAndSent() throws Exception
  {
    // A server of its own for this test, shut down in the finally below.
    WebServer server = HTTP.startup( "http://localhost:0/soap" ).getWebServer();
    // Published under "invoices", so the call below goes to "/soap/invoices".
    Registry.publish( "invoices", new Invoices() );
    SOAPMessage message = newMessage( null );
    message.getSOAPBody().addBodyElement( SOAPFactory.newInstance().createName( "file", "n", "urn:invoices" ) ).setEncodingStyle( "http://schemas.xmlsoap.org/soap/encoding/" );
    AttachmentPart text = message.createAttachmentPart();
    text.setContent( "invoice body text", "text/plain" );
    text.setContentId( "<inv1>" );
    message.addAttachmentPart( text );
    AttachmentPart bytes = message.createAttachmentPart();
    // The content is given as Base64 text; getBase64Content below returns the same text.
    bytes.setBase64Content( new ByteArrayInputStream( "AAEC/w==".getBytes() ), "application/octet-stream" );
    bytes.setContentId( "<bin>" );
    message.addAttachmentPart( bytes );
    // 17 is the length of "invoice body text": 7 + 1 + 4 + 1 + 4.
    assertEquals( 17, text.getSize() );

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo( out );
    // With attachments the message is written as Multipart/Related, not plain text/xml.
    assertTrue( message.getMimeHeaders().getHeader( "Content-Type" )[ 0 ].startsWith( "Multipart/Related;" ) );
    // The written message's own headers are passed in, because its Content-Type is
    // Multipart/Related and the bytes must be read as that type.
    SOAPMessage read = MessageFactory.newInstance().createMessage( message.getMimeHeaders(), new ByteArrayInputStream( out.toByteArray() ) );
    Iterator parts = read.getAttachments();
    AttachmentPart first = (AttachmentPart) parts.next();
    assertEquals( "<inv1>", first.getContentId() );
    assertEquals( "invoice body text", new String( first.getRawContentBytes() ) );
    assertEquals( "AAEC/w==", new String( ((AttachmentPart) parts.next()).getBase64Content().readAllBytes() ) );
    assertFalse( parts.hasNext() );
    assertTrue( read.getSOAPBody().getChildElements( new QName( "urn:invoices", "file" ) ).hasNext() );
    try
    {
      SOAPMessage answer = SOAPConnectionFactory.newInstance().createConnection().call( read, "http://localhost:" + server.getXURL().getPort() + "/soap/invoices" );
      assertEquals( 1, answer.countAttachments() );
      AttachmentPart receipt = (AttachmentPart) answer.getAttachments().next();
      assertEquals( "text/plain", receipt.getContentType() );
      // The service saw both attachments, with their ids without angle brackets and their byte
      // lengths.
      assertEquals( "received inv1 text/plain 17 bin application/octet-stream 4", new String( receipt.getRawContentBytes() ) );
    }
    finally
    {
      server.shutdown();
    }
  }

  @Test
  public void contentIsTheLiveDocumentAndIsReparsed() throws Exception
  {
    SOAPMessage message = newMessage( null );
    Document document = (Document) ((DOMSource) message.getSOAPPart().getContent()).getNode();
    // A change made through the content's Document shows on the internal envelope, so getContent
    // hands out the live document, not a copy.
    document.getDocumentElement().setAttribute( "marked", "yes" );
    assertEquals( "yes", SOAPMessageHelper.getImplementation( message ).getEnvelope().getAttribute( "marked" ) );

    String xml = "<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Body><m:ping xmlns:m='urn:m'/></s:Body></s:Envelope>";
    // setContent parses the stream and replaces the envelope, and getSOAPBody then reflects the
    // new XML.
    message.getSOAPPart().setContent( new StreamSource( new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ) ) );
    Name name = ((SOAPElement) message.getSOAPBody().getChildElements().next()).getElementName();
    assertEquals( "urn:m", name.getURI() );
    assertEquals( "ping", SOAPMessageHelper.getImplementation( message ).getBody().getFirstChild().getLocalName() );
  }

  @Test
  public void encodingStyleUnderDefaultEnvelopeNamespace() throws Exception
  {
    // The envelope uses a default namespace, so there is no prefix in scope for the encodingStyle
    // attribute.
    String xml = "<Envelope xmlns='http://schemas.xmlsoap.org/soap/envelope/'><Body/></Envelope>";
    SOAPMessage message = MessageFactory.newInstance().createMessage( new MimeHeaders(), new ByteArrayInputStream( xml.getBytes( "UTF-8" ) ) );
    message.getSOAPBody().setEncodingStyle( "http://schemas.xmlsoap.org/soap/encoding/" );
    // The encodingStyle set on the unprefixed body survives the round trip.
    assertEquals( "http://schemas.xmlsoap.org/soap/encoding/", reread( message ).getSOAPBody().getEncodingStyle() );
  }

  @Test
  public void helperBridgesInternalAndSAAJMessages() throws Exception
  {
    electric.soap.SOAPMessage internal = new electric.soap.SOAPMessage();
    // Wraps an existing internal message rather than building a new one.
    SOAPMessage message = SOAPMessageHelper.create( internal );
    assertTrue( SOAPMessageHelper.valid( message ) );
    assertSame( internal, SOAPMessageHelper.getImplementation( message ) );
    message.getSOAPBody().addBodyElement( message.getSOAPPart().getEnvelope().createName( "hello", "h", "urn:h" ) );
    // A body element added through SAAJ appears in the internal message, so both views share one
    // document.
    assertEquals( "urn:h", internal.getBody().getFirstChild().getNamespaceURI() );
    // A new internal message has no header until one is added.
    assertNull( message.getSOAPPart().getEnvelope().getHeader() );
    internal.addHeader();
    // The header added on the internal side is what SAAJ's getSOAPHeader wraps.
    assertEquals( internal.getHeader(), ((SOAPHeaderImpl) message.getSOAPHeader()).getElement() );
    try
    {
      // An envelope that already has a header refuses a second one.
      message.getSOAPPart().getEnvelope().addHeader();
      fail( "second header" );
    }
    catch( SOAPException expected )
    {
    }
  }

  @Test
  public void connectionPostsAndReadsTheAnswer() throws Exception
  {
    HttpServer server = HttpServer.create( new InetSocketAddress( "127.0.0.1", 0 ), 0 );
    // Echoes the request body with its Content-Type, so the answer is the message that was sent.
    server.createContext( "/echo", exchange -> {
      byte[] request = exchange.getRequestBody().readAllBytes();
      exchange.getResponseHeaders().add( "Content-Type", exchange.getRequestHeaders().getFirst( "Content-Type" ) );
      exchange.sendResponseHeaders( 200, request.length );
      exchange.getResponseBody().write( request );
      exchange.close();
    } );
    server.start();
    try
    {
      // Selects the electric.jaxm connection factory for this call through the standard system
      // property.
      System.setProperty( "javax.xml.soap.SOAPConnectionFactory", "electric.jaxm.SOAPConnectionFactoryImpl" );
      SOAPMessage message = newMessage( null );
      message.getSOAPBody().addBodyElement( SOAPFactory.newInstance().createName( "ping", "p", "urn:p" ) );
      SOAPConnection connection = SOAPConnectionFactory.newInstance().createConnection();
      SOAPMessage answer = connection.call( message, "http://127.0.0.1:" + server.getAddress().getPort() + "/echo" );
      connection.close();
      assertTrue( answer.getSOAPBody().getChildElements( new QName( "urn:p", "ping" ) ).hasNext() );
      // The echoed text/xml type is read back with its charset, as writeTo set it.
      assertEquals( "text/xml; charset=utf-8", answer.getMimeHeaders().getHeader( "Content-Type" )[ 0 ] );
    }
    finally
    {
      server.stop( 0 );
    }
  }

  static SOAPMessage reread( SOAPMessage message ) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo( out );
    // Parses with empty MIME headers, so only the bytes guide the parse; the attachment test
    // passes real headers instead.
    return MessageFactory.newInstance().createMessage( new MimeHeaders(), new ByteArrayInputStream( out.toByteArray() ) );
  }

  static int count( Iterator iterator )
  {
    int count = 0;
    // Counting advances the iterator until it is exhausted, so the iterator cannot be reused
    // afterwards.
    for( ; iterator.hasNext(); iterator.next() )
      count++;
    return count;
  }
}
