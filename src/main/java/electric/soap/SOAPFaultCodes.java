/*
 * Translates fault code local names between an internal vocabulary, which uses the SOAP 1.1 names
 * Client and Server, and the SOAP 1.1 and 1.2 wire forms. The constructor fills four lookup tables
 * once, and each mapping method hands one table to mapTo, which returns the mapped name or, for a
 * code not in that table, the input unchanged.
 */
package electric.soap;

import java.util.HashMap;
import java.util.Map;

// maps between SOAP 1.1 and 1.2 fault codes
class SOAPFaultCodes
{
  private Map toSOAP11 = new HashMap();
  private Map toSOAP12 = new HashMap();
  private Map fromSOAP11 = new HashMap();
  private Map fromSOAP12 = new HashMap();
  
  private static String SENDER = "Sender";
  private static String RECEIVER = "Receiver";
  
  protected SOAPFaultCodes()
  {
    // to soap 1.1
    toSOAP11.put( "Client", "Client" );
    toSOAP11.put( "Server", "Server" );
    toSOAP11.put( "VersionMismatch", "VersionMismatch" );
    toSOAP11.put( "MustUnderstand", "MustUnderstand" );
    toSOAP11.put( "DataEncodingUnknown", "Server" ); // can't map data encoding unknown
    
    // from soap 1.1
    fromSOAP11.put( "Client", "Client" );
    fromSOAP11.put( "Server", "Server" );
    fromSOAP11.put( "VersionMismatch", "VersionMismatch" );
    fromSOAP11.put( "MustUnderstand", "MustUnderstand" );

    // to soap 1.2
    toSOAP12.put( "Client", SENDER);
    toSOAP12.put( "Server", RECEIVER );
    toSOAP12.put( "VersionMismatch", "VersionMismatch" );
    toSOAP12.put( "MustUnderstand", "MustUnderstand" );
    toSOAP12.put( "DataEncodingUnknown", "DataEncodingUnknown" );
    
    // from soap 1.2
    fromSOAP12.put( SENDER, "Client" );
    fromSOAP12.put( RECEIVER, "Server" );
    fromSOAP12.put( "VersionMismatch", "VersionMismatch" );
    fromSOAP12.put( "MustUnderstand", "MustUnderstand" );
    fromSOAP12.put( "DataEncodingUnknown", "DataEncodingUnknown" );  
  }
  
  protected String mapToSOAP11( String code )
  {
    return mapTo( code, toSOAP11 );
  }
  
  /**
   * True only for the four names kept in fromSOAP11; callers pass an already mapped code, so a
   * code like Client.Authentication yields false.
   */
  protected boolean isSOAP11( String code )
  {
    return fromSOAP11.containsKey( code );
  }

  protected String mapToSOAP12( String code )
  {
    return mapTo( code, toSOAP12 );
  }
  
  protected String mapFromSOAP11( String code )
  {
    return mapTo( code, fromSOAP11 );
  }

  protected String mapFromSOAP12( String code )
  {
    return mapTo( code, fromSOAP12 );
  }
  
  private String mapTo( String code, Map from )
  {
    if( from.containsKey( code ) )
    {
      return (String)from.get( code );
    }
    // Unknown codes, and a null code, pass through unchanged; for example Client.Authentication
    // maps to itself in every table.
    return code;
  }
}
