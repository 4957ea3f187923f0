/*
 * Holds the parts of a SOAP fault (code, reason, subcode, role, detail and header blocks) and
 * converts them to and from SOAP 1.1 and 1.2 fault elements and exceptions. The create factories
 * read a fault element or message, explicit values, or a Throwable whose getters are found by
 * reflection. The write methods go the other way, picking the 1.1 or 1.2 layout from the fault
 * element's namespace URI. Codes are held in the 1.1 style (Client, Server) and translated through
 * the shared SOAPFaultCodes tables on each read and write. Detail is kept both as an element and
 * as a string.
 */
package electric.soap;

import electric.soap.wsdl.util.DetailWriter;
import electric.xml.dom.DomUtils;
import electric.xml.dom.Elements;
import electric.xml.dom.WriterUtils;
import electric.xml.io.schema.SchemaProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
* the class is used to get information about a SOAP Fault
*/ 
public class SOAPFaultInfo
{
  // reflection helpers
  private static final Class[] ONE_STRING = { String.class };
  private static final Class[] ONE_QNAME = { QName.class };
  private static final Object[] NO_OBJECTS = new Object[0];

  /**
   * Shared by every instance; its tables are filled in its constructor and only read afterwards.
   */
  private static final SOAPFaultCodes FAULT_CODES = new SOAPFaultCodes();

  /** The fault code */
  private String code;

  /** The fault reason */
  private String reason;

  /** The fault sub code */
  private QName subCode;

  /** the fault role */
  private String role;

  /** the deatil string */
  private String detailString;

  /** the detail element */
  private Element detail;

  /** the excpetion */
  protected Throwable cause;

  /** the header blocks */
  private List headerElements;

  /** Create a new SOAPFaultInfo */
  public SOAPFaultInfo( String code, String reason )
  {
    this.code = code;
    this.reason = reason;
  }

  /**
  * Returns the fault code
  */ 
  public String getCode()
  {
    return code;
  }

  /**
  * Returns the fault subcode QName
  */ 
  public QName getSubCode()
  {
    return subCode;
  }

  /**
  * Returns the the fault reason
  */ 
  public String getReason()
  {
    return reason;
  }

  /**
  * Returns the role info of the fault
  */ 
  public String getRole()
  {
    return role;
  }

  /**
  * Returns the detail string
  */ 
  public String getDetailString()
  {
    return detailString;
  }

  /**
  * Returns the detail element
  */ 
  public Element getDetail()
  {
    return detail;
  }

  /**
  * Get the exception that caused the fault
  */
  public Throwable getCause()
  {
    return cause;
  }

  /**
  * Get the header blocks associated with the fault
  */
  public Element[] getHeaderElements()
  {
    // Builds a fresh array on each call, so callers changing it do not alter the stored list;
    // returns null rather than an empty array when no header block was ever added.
    if( headerElements == null )
    {
      return null;
    }
    
    Element[] temp = new Element[ headerElements.size() ];
    headerElements.toArray( temp );
    return temp;
  }
  
  /** Set the fault code */
  public void setCode( String code )
  {
    this.code = code;
  }

  /** Set the fault sub-code */
  public void setSubCode( QName subCode )
  {
    this.subCode = subCode;
  }

  /** Set the fault role */
  public void setRole( String role )
  {
    this.role = role;
  }

  /** Set the detail using a String */
  public void setDetailString( String detailString ) throws SAXException, ParserConfigurationException, IOException
  {
    // The string is parsed before either field is assigned, so a parse failure throws and leaves
    // both the previous detail and detail string in place.
    this.detail = DomUtils.getRoot( DomUtils.parse( detailString ) );
    this.detailString = detailString;
  }
  
  /** Set the detail using an Element */
  public void setDetail( Element detail )
  {
    this.detail = detail;
    // The string form is the serialized element compacted by stripWhiteSpace, so it can differ
    // from text passed earlier to setDetailString.
    detailString = stripWhiteSpace( WriterUtils.toString( detail, 0 ) );
  }

  /** Store the exception that caused the fault */
  public void setCause( Throwable throwable )
  {
    cause = throwable;
  }

  /** Add header blocks to be written with the fault */
  public void addHeaderElement( Element headerElement )
  {
    if( headerElements == null )
    {
      headerElements = new ArrayList();
    }

    headerElements.add( headerElement );
  }

  /**
  * Write a SOAP Fault message
  */ 
  public void write( SOAPMessage message )
  {
    try
    {
      // Delegates with no detail writer; any exception raised while writing is discarded, so the
      // caller gets no failure signal.
      write( message, null );
    }
    catch( Exception exception )
    {
    } 
  }

  /**
  * Write the SOAP Fault message but serialize the details using a detail writer
  */
  public void write( SOAPMessage message, DetailWriter writer ) throws IOException
  {
    // The fault element is created by message.addFault first; header blocks are copied afterwards
    // in the order they were added.
    write( message.addFault(), writer );

    if( headerElements != null )
    {
      Element[] elements = getHeaderElements();
      for( int i=0; i<elements.length; i++ )
      {
        message.addHeaderElement( elements[i] );
      }
    }
  }

  /**
  * Write the element in the format of Fault element
  */ 
  public void write( Element soapFault )
  {
    try
    {
      write( soapFault, null );
    }
    catch( Exception exception )
    {
    } 
  }

  /**
  * Write the SOAP Fault message but serialize the details using a detail writer
  */
  public void write( Element soapFault, DetailWriter writer ) throws IOException
  {
    // create fault in correct format based on SOAP version
    if( soapFault.getNamespaceURI().equals( "http://www.w3.org/2003/05/soap-envelope" ) )
    {
      // Only the SOAP 1.2 envelope namespace selects the 1.2 layout; any other namespace,
      // including the 1.1 envelope, gets the 1.1 layout.
      addSOAP12Fields( soapFault, writer );
    }
    else
    {
      addSOAP11Fields( soapFault, writer );
    }
  }

  public void write( Throwable throwable )
  {
    // Pushes fields onto the exception through whichever of these public setters its class has;
    // each missing setter is skipped silently, so both naming schemes can be tried. The subcode
    // call resolves to the QName overload.
    setField( throwable, "setCode", getCode() );
    setField( throwable, "setSubCode", getSubCode() );
    setField( throwable, "setActor", getRole() );
    setField( throwable, "setSOAPCode", getCode() );
    setField( throwable, "setSOAPActor", getRole() );
  }

  public static SOAPFaultInfo create( String code, String description, String role, String detailString )
  {
    // A detail string that fails to parse is printed to standard error and leaves detail and
    // detailString null; the instance is still returned.
    SOAPFaultInfo faultInfo = new SOAPFaultInfo( code, description );
    faultInfo.setRole( role );
    
    try
    {
      faultInfo.setDetailString( detailString );
    }
    catch( SAXException exception )
    {
      exception.printStackTrace();
    }
    
    catch( ParserConfigurationException exception )
    {
      exception.printStackTrace();
    }
    
    catch( IOException exception )
    {
      exception.printStackTrace();
    }
    
    return faultInfo;
  }
      
  public static SOAPFaultInfo create( String code, String description, String role, Element detail )
  {
    SOAPFaultInfo faultInfo = new SOAPFaultInfo( code, description );
    faultInfo.setRole( role );
    faultInfo.setDetail( detail );
    
    return faultInfo;
  }
      
  // Create info on a SOAP Fault from an exception
  public static SOAPFaultInfo create( Throwable throwable, String defaultCode )
  {
    // The throwable's message becomes the reason. The reflected getters decide the code only when
    // defaultCode is null, falling back from getCode to getSOAPCode to Server; subcode, role and
    // detail are always read from the throwable.
    SOAPFaultInfo faultInfo = new SOAPFaultInfo( defaultCode, throwable.getMessage() );
    faultInfo.cause = throwable;

    // get the fault code
    if( faultInfo.code == null )
    {
      faultInfo.code = getStringField( throwable, "getCode" );

      if( faultInfo.code == null )
      {
        faultInfo.code = getStringField( throwable, "getSOAPCode" );

        if( faultInfo.code == null )
        {
          faultInfo.code = "Server";
        }
      }
    }

    // get the fault sub-code
    faultInfo.subCode = getQNameField( throwable, "getSubCode" );

    // get the actor or role
    faultInfo.role = getStringField( throwable, "getActor" );

    if( faultInfo.role == null )
    {
      faultInfo.role = getStringField( throwable, "getSOAPActor" );
    }

    // get the detail string or detail element
    faultInfo.detailString = getStringField( throwable, "getDetail" );

    if( faultInfo.detailString == null )
    {
      faultInfo.detailString = getStringField( throwable, "getSOAPDetail" );
    }

    if( faultInfo.detailString != null )
    {
      try
      {
        // The stored detail string is the trimmed one; a parse failure is printed and leaves
        // detail null, which the following block then fills.
        faultInfo.detailString = faultInfo.detailString.trim();
        faultInfo.detail = DomUtils.getRoot( DomUtils.parse( faultInfo.detailString ) );
      }
      catch( SAXException exception )
      {
        exception.printStackTrace();
      }

      catch( ParserConfigurationException exception )
      {
        exception.printStackTrace();
      }

      catch( IOException exception )
      {
        exception.printStackTrace();
      }
    }
    
    if( faultInfo.detail == null )
    {
      // Ensures detail is non-null on return: when the throwable gave no parsable detail, an
      // element named detail from DomUtils.getTempElement is used.
      faultInfo.detail = DomUtils.getTempElement( "detail" );
      StringWriter stringWriter = new StringWriter();
      throwable.printStackTrace( new PrintWriter( stringWriter ) );
    }
    
    return faultInfo;
  }

  public static SOAPFaultInfo create( SOAPMessage message )
  {
    Element fault = message.getFault();
    // Returns null when the message has no fault element; otherwise every header block of the
    // message is attached, so writing this info back carries the headers along.
    SOAPFaultInfo faultInfo = create( fault );
    if( faultInfo == null )
    {
      return null;
    }
    Elements elements = message.getHeaderElements();
    while( elements.hasMoreElements() )
    {
      faultInfo.addHeaderElement( elements.next() );
    }
    return faultInfo;
  }

  public static SOAPFaultInfo create( Element fault )
  {
    if( fault == null )
    {
      return null;
    }

    SOAPFaultInfo faultInfo;

    // Only the SOAP 1.2 envelope namespace is parsed with the 1.2 reader; every other namespace is
    // read as SOAP 1.1.
    if( fault.getNamespaceURI().equals( "http://www.w3.org/2003/05/soap-envelope" ) )
    {
      faultInfo = createFromSOAP12Fault( fault );
    }
    else
    {
      faultInfo = createFromSOAP11Fault( fault );
    }

    DomUtils.getElement( fault, SchemaProperties.getTmeNamespace(), "exception" );

    return faultInfo;
  }

  // strips newlines and spaces that follow a '>'
  private String stripWhiteSpace( String d )
  {
    char[] in = null, out = null;  
    int pos = 0, idx = 0, len = d.length();

    in = new char[ d.length() ];
    out = new char[ d.length() ];
    d.getChars( 0, len, in, 0 );
    
    // Copies each character to out and, after every '>', skips the following run of newlines and
    // spaces, so "<a>\n  <b/>" becomes "<a><b/>" and "<a> x</a>" becomes "<a>x</a>". Tabs and
    // carriage returns stop the skip. out is as long as the input, so its unused tail holds '\0'
    // characters, which the final trim removes along with outer whitespace.
    while( pos < len )
    {
      out[idx++] = in[pos];
      if( in[pos++] == '>' )
      {
        while( pos < len && ( in[pos] == '\n' || in[pos] == ' ' ) )
        {
          if( in[pos] == '<' && Character.isWhitespace( in[pos] ) )
          {
            break;
          }

          pos++;
        }
      }
    }
    
    return ( new String( out )).trim(); 
  }
  
  private static void setField( Throwable throwable, String methodName, String value )
  {
    try
    {
      // getMethod finds only public methods, inherited ones included; a missing method, an access
      // error or an exception thrown by the setter is swallowed.
      Method method = throwable.getClass().getMethod( methodName, ONE_STRING );
      method.invoke( throwable, value );
    }
    catch( Exception error )
    {
    }
  }
  
  private static void setField( Throwable throwable, String methodName, QName value )
  {
    try
    {
      Method method = throwable.getClass().getMethod( methodName, ONE_QNAME );
      method.invoke( throwable, value );
    }
    catch( Exception error )
    {
    }
  }
  
  private static String getStringField( Throwable throwable, String methodName )
  {
    // A getter returning something other than a String makes this cast throw ClassCastException,
    // which getField's catch does not cover.
    return (String)getField( throwable, methodName );
  }

  private static QName getQNameField( Throwable throwable, String methodName )
  {
    return (QName)getField( throwable, methodName );
  }

  private static Object getField( Throwable throwable, String methodName )
  {
    try
    {
      // Looks up a public no-argument getter; null comes back both when the method is missing or
      // fails and when it returns null, so callers cannot tell these apart.
      Method method = throwable.getClass().getMethod( methodName, null );
      return method.invoke( throwable, NO_OBJECTS );
    }
    catch( Exception error )
    {
      // ignore
    }

    return null;
  }
  
  private static SOAPFaultInfo createFromSOAP11Fault( Element fault )
  {
    // Get the fault code. The code is a string that contains a namespace prefix.
    // Example: 'ns1:Client.Authentication'. The prefix must be read and converted
    // into a namespace URI.
    QName codeQName = DomUtils.createQName( DomUtils.getTextString( fault, "faultcode" ), 
                                            DomUtils.getElement( fault, "faultcode" ) );

    // map the SOAP 1.1 code to the internal code
    String code = FAULT_CODES.mapFromSOAP11( codeQName.getLocalPart() );

    // Only the mapped local part becomes the code; the prefix and namespace of faultcode survive
    // only in the subcode set below.
    SOAPFaultInfo faultInfo = new SOAPFaultInfo( code, DomUtils.getTextString( fault, "faultstring" ) );
    
    // if the code is not a standard SOAP 1.1 code keep the full code as sub code
    if( !FAULT_CODES.isSOAP11( code ) )
    {
      // Example: faultcode 'app:Server.Timeout' has local part Server.Timeout, which maps to
      // itself and is not a standard 1.1 code, so the code is Server.Timeout and the full QName is
      // kept as subcode; 'soap:Client' gives code Client and no subcode.
      faultInfo.setSubCode( codeQName );
    }

    // Get the fault actor. Actor (role) cannot be a namespace name so there is no
    // need to convert it into a QName
    Element actorElement = DomUtils.getElement( fault, "faultactor" );
    // Role stays null when faultactor is absent, and the 1.1 writer then omits it.
    faultInfo.role = actorElement == null ? null : DomUtils.getTextString( actorElement );

    // Get the detail element and store as a string
    Element detail = DomUtils.getElement( fault, "detail" );
    
    if( detail != null )
    {
      // setDetail keeps this very element and also stores a compacted string of it.
      faultInfo.setDetail( detail );
    }
    
    return faultInfo;
  } 
  
  private static SOAPFaultInfo createFromSOAP12Fault( Element fault )
  {
    // Extract the attributes that belong to the SOAP 1.2 fault.
    Element reasonElement = DomUtils.getElement( fault, "http://www.w3.org/2003/05/soap-envelope", "Reason" );
    // A missing Reason element gives an empty reason rather than null.
    String reason = reasonElement != null ? DomUtils.getString( reasonElement, "http://www.w3.org/2003/05/soap-envelope", "Text" ) : "";

    String code = null;
    QName subCode = null;

    Element codeElement = DomUtils.getElement( fault, "http://www.w3.org/2003/05/soap-envelope", "Code" );
    
    if( codeElement != null )
    {
      Element valueElement = DomUtils.getElement( codeElement, "http://www.w3.org/2003/05/soap-envelope", "Value" );
      
      if( valueElement != null )
      {
        String  faultCode = DomUtils.getString( valueElement );
        
        if( faultCode != null )
        {
          QName codeQName = DomUtils.createQName( faultCode, valueElement );
          // Example: Value 'env:Sender' becomes the internal code Client and 'env:Receiver'
          // becomes Server; with no Code or Value element the code stays null. SubCode is only
          // looked for when Code has a Value child.
          code = FAULT_CODES.mapFromSOAP12( codeQName.getLocalPart() );
        }
      
        Element subCodeElement = DomUtils.getElement( codeElement, "http://www.w3.org/2003/05/soap-envelope", "SubCode" );
      
        if( subCodeElement != null )
        {
          valueElement = DomUtils.getElement( subCodeElement, "http://www.w3.org/2003/05/soap-envelope", "Value" );
        
          if( valueElement != null )
          {
            String subCodeString = DomUtils.getString( valueElement );
      
            if( subCodeString != null )
            {
              // Only the first level of SubCode is read; any SubCode nested inside it is ignored.
              subCode = DomUtils.createQName( subCodeString, valueElement );
            }
          }
        }
      }
    }
   
    SOAPFaultInfo faultInfo = new SOAPFaultInfo( code, reason );

    Element actorElement = DomUtils.getElement( fault, "http://www.w3.org/2003/05/soap-envelope", "Role" );
    faultInfo.role = actorElement == null ? null : DomUtils.getTextString( actorElement );
    faultInfo.subCode = subCode;

    Element detail = DomUtils.getElement( fault, "http://www.w3.org/2003/05/soap-envelope", "Detail" );

    if( detail != null )
    {
      faultInfo.setDetail( detail );
    }

    return faultInfo;
  } 

  private void addSOAP11Fields( Element fault, DetailWriter writer ) throws IOException
  {
    // SOAP 1.1 has no subcode element, so a subcode replaces the main code in faultcode: subcode
    // {urn:x}Server.Timeout is written as 'sc:Server.Timeout' with prefix sc bound to urn:x on the
    // fault element.
    if( subCode != null )
    {
      String code = "";

      if( subCode.getNamespaceURI() != null )
      {
        DomUtils.setNamespace( fault, "sc", subCode.getNamespaceURI() );
        code = "sc:";
      }
    
      code = code + subCode.getLocalPart();
      DomUtils.setString( fault, "faultcode", code );
    }
    else
    {
      String code = "";

      if( fault.getPrefix() != null )
      {
        code = fault.getPrefix() + ":";
      }
    
      // Without a subcode the fault element's own prefix is reused: code Client under prefix soap
      // gives 'soap:Client', and DataEncodingUnknown is written as Server.
      code = code + FAULT_CODES.mapToSOAP11( this.code );
      DomUtils.setString( fault, "faultcode", code ); 
    }

    DomUtils.setString( fault, "faultstring", reason ); 

    if( role != null )
    {
      DomUtils.setString( fault, "faultactor", role ); 
    }
   
    // write detail element or default 
    if( detail != null )
    {
      if( writer != null )
      {
        // With a writer, a new detail element is added and the writer fills it, so the stored
        // detail element is not copied; without one, DomUtils.newElement builds a detail element
        // in the fault's document from the stored one. A detail element is written in every
        // branch, even when there is no detail.
        writer.write( DomUtils.addElement( fault, "detail" ) );
      }
      else
      {
        Element d = DomUtils.newElement( fault.getOwnerDocument(), detail, null, "detail" );
        fault.appendChild( d );
      }
    }
    else
    {
      DomUtils.addElement( fault, "detail" );
    }
  } 
  
  private void addSOAP12Fields( Element fault, DetailWriter writer ) throws IOException
  {
    // Existing Code, Value, SubCode, Reason and Text children are reused and only missing ones are
    // added under the fault's prefix, so values are set on elements already present rather than on
    // duplicates.
    Element codeElement = DomUtils.getElement( fault, "http://www.w3.org/2003/05/soap-envelope", "Code" );
    
    if( codeElement == null )
    {
      codeElement  = DomUtils.addElement( fault, fault.getPrefix(), "Code" );
    }

    Element valueElement = DomUtils.getElement( codeElement, "http://www.w3.org/2003/05/soap-envelope", "Value" );
    
    if( valueElement == null )
    {
      valueElement  = DomUtils.addElement( codeElement, fault.getPrefix(), "Value" );
    }
    
    String faultCode = "";
    
    if( fault.getPrefix() != null )
    {
      faultCode = fault.getPrefix() + ":";      
    }
    
    // map the code to its SOAP 1.2 form
    faultCode = faultCode + FAULT_CODES.mapToSOAP12( code );      
    
    // Example: code Client under fault prefix env is written as 'env:Sender'; codes missing from
    // the table, such as Server.Timeout, are written unchanged.
    DomUtils.setString( valueElement, faultCode );

    if( subCode != null )
    {
      Element subCodeElement = DomUtils.getElement( codeElement, "http://www.w3.org/2003/05/soap-envelope", "SubCode" );

      if( subCodeElement == null )
      {
        subCodeElement  = DomUtils.addElement( codeElement, fault.getPrefix(), "SubCode" );
      }

      valueElement = DomUtils.getElement( subCodeElement, "http://www.w3.org/2003/05/soap-envelope", "Value" );
    
      if( valueElement == null )
      {
        valueElement = DomUtils.addElement( subCodeElement, fault.getPrefix(), "Value" );
      }
      
      String subCodeString = "";
    
      if( subCode.getNamespaceURI() != null )
      {
        // The sc prefix is declared on the subcode Value element itself, so it resolves where the
        // QName text appears.
        DomUtils.setNamespace( valueElement, "sc", subCode.getNamespaceURI() );
        subCodeString = "sc:";
      }
      subCodeString = subCodeString + subCode.getLocalPart();
      DomUtils.setString( valueElement, subCodeString );
    }

    Element reasonElement = DomUtils.getElement( fault, "http://www.w3.org/2003/05/soap-envelope", "Reason" );
    
    if( reasonElement == null )
    {
      reasonElement  = DomUtils.addElement( fault, fault.getPrefix(), "Reason" );
    }

    Element textElement = DomUtils.getElement( reasonElement, "http://www.w3.org/2003/05/soap-envelope", "Text" );
    
    if( textElement == null )
    {
      textElement  = DomUtils.addElement( reasonElement, fault.getPrefix(), "Text" );
    }

    DomUtils.setString( textElement, reason );

    if( role != null )
    {
      DomUtils.setString( fault, fault.getPrefix(), "Role", role ); 
    }
   
    // write detail element or default 
    if( detail != null )
    {
      if( writer != null )
      {
        // Unlike the 1.1 layout, the element is named Detail and, when copied from the stored
        // detail, is placed in the SOAP 1.2 envelope namespace.
        writer.write( DomUtils.addElement( fault, fault.getPrefix(), "Detail" ) );
      }
      else
      {
        Element d = DomUtils.newElement( fault.getOwnerDocument(), detail, "http://www.w3.org/2003/05/soap-envelope", "Detail" );
        fault.appendChild( d );
      }
    }
    else
    {
      DomUtils.addElement( fault, fault.getPrefix(), "Detail" );
    }
  } 
}
