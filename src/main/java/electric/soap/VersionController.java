package electric.soap;

import electric.xml.dom.DomUtils;

/**
 * Rejects a request whose envelope version is not acceptable by throwing a
 * VersionMismatchException, which carries the fault, an optional Upgrade header block and the
 * envelope namespace for the response.
 */
public class VersionController
{
  // upgrade blocks
  private static String UPGRADE_TO_12 = 
    "<soap:Upgrade xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
      "<soap:SupportedEnvelope qname=\"ns1:Envelope\" xmlns:ns1=\"http://www.w3.org/2003/05/soap-envelope\"/>" +
      "</soap:Upgrade>";

  /**
   * Each Upgrade block uses the same envelope namespace that ENVELOPE_MAP gives for its row.
   */
  private static String UPGRADE_TO_12_IN_12 = 
    "<soap:Upgrade xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" +
      "<soap:SupportedEnvelope qname=\"ns1:Envelope\" xmlns:ns1=\"http://www.w3.org/2003/05/soap-envelope\"/>" +
      "</soap:Upgrade>";

  private static String UPGRADE_TO_12_OR_11 = 
    "<soap:Upgrade xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
      "<soap:SupportedEnvelope qname=\"ns1:Envelope\" xmlns:ns1=\"http://www.w3.org/2003/05/soap-envelope\"/>" +
      "<soap:SupportedEnvelope qname=\"ns2:Envelope\" xmlns:ns2=\"http://schemas.xmlsoap.org/soap/envelope/\"/>" +
      "</soap:Upgrade>";

  // used to determine if fault is generated
  private static boolean[] FAULT_MAP =
  {
    false, // actual=1.1 acceptable=none
    false, // actual=1.1 acceptable=1.1
    true,  // actual=1.1 acceptable=1.2
    false, // actual=1.1 acceptable=1.1 1.2
    false, // actual=1.2 acceptable=none
    true,  // actual=1.2 acceptable=1.1
    false, // actual=1.2 acceptable=1.2
    false, // actual=1.2 acceptable=1.1 1.2
    false, // actual=other acceptable=none
    true,  // actual=other acceptable=1.1
    true,  // actual=other acceptable=1.2
    true,  // actual=other acceptable=1.1 1.2
    false, // not reached
    false,
    false,
    false
  };

  // correct envelope namespace for version mismatch fault
  private static String[] ENVELOPE_MAP =
  {
    null, // actual=1.1 acceptable=none
    null, // actual=1.1 acceptable=1.1
    "http://schemas.xmlsoap.org/soap/envelope/", // actual=1.1 acceptable=1.2
    null, // actual=1.1 acceptable=1.1 1.2
    null, // actual=1.2 acceptable=none
    "http://schemas.xmlsoap.org/soap/envelope/", // actual=1.2 acceptable=1.1
    null, // actual=1.2 acceptable=1.2
    null, // actual=1.2 acceptable=1.1 1.2
    null, // actual=other acceptable=none
    "http://schemas.xmlsoap.org/soap/envelope/", // actual=other acceptable=1.1
    "http://www.w3.org/2003/05/soap-envelope",   // actual=other acceptable=1.2
    "http://schemas.xmlsoap.org/soap/envelope/", // actual=other acceptable=1.1 1.2
    null, // not reached
    null,
    null,
    null
  };

  // String used to create upgrade header blocks
  private static String[] UPGRADE_BLOCK_MAP =
  {
    null, // actual=1.1 acceptable=none
    null, // actual=1.1 acceptable=1.1
    UPGRADE_TO_12, // actual=1.1 acceptable=1.2
    null, // actual=1.1 acceptable=1.1 1.2
    null, // actual=1.2 acceptable=none
    null, // actual=1.2 acceptable=1.1
    null, // actual=1.2 acceptable=1.2
    null, // actual=1.2 acceptable=1.1 1.2
    null, // actual=other acceptable=none
    null, // actual=other acceptable=1.1
    UPGRADE_TO_12_IN_12, // actual=other acceptable=1.2
    UPGRADE_TO_12_OR_11, // actual=other acceptable=1.1 1.2
    null, // not reached
    null,
    null,
    null
  };

  public VersionController()
  {
  }
  
  // Is the request acceptable?
  public void approve( SOAPMessage request, String[] acceptableVersions ) throws VersionMismatchException
  {
    String requestVersion = request.getSoapVersion();

    // easy case, request version matches on of the acceptable versions
    for( int i=0; i<acceptableVersions.length; i++ )
    {
      // An exact match returns at once, so the tables below are only consulted when nothing
      // matches.
      if( requestVersion.equals( acceptableVersions[i] ) )
      {
        return;
      }
    }

    // index into the maps: 0 for a 1.1 request, 4 for 1.2, 8 for any other,
    // plus 1 if 1.1 is acceptable and 2 if 1.2 is acceptable
    int score = -1;

    // Examples: a 1.2 request with only 1.1 acceptable scores 4+1=5, which gives a fault, a 1.1
    // envelope and no Upgrade block. An unknown request with both versions acceptable scores
    // 8+1+2=11, which gives a 1.1 envelope and an Upgrade block listing both.
    if( requestVersion.equals( "http://schemas.xmlsoap.org/soap/envelope/" ) )
    {
      score = 0;
    }
    else if( requestVersion.equals( "http://www.w3.org/2003/05/soap-envelope" ) )
    {
      score = 4;
    }
    else
    {
      score = 8;
    }

    for( int i=0; i<acceptableVersions.length; i++ )
    {
      // Unrecognised acceptable entries add nothing, and a repeated entry counts only once.
      if( acceptableVersions[i].equals( "http://schemas.xmlsoap.org/soap/envelope/" ) )
      {
        score |= 1;
      }
      else if( acceptableVersions[i].equals( "http://www.w3.org/2003/05/soap-envelope" ) )
      {
        score |= 2;
      }
    }

    // request okay based on matrix
    if( !FAULT_MAP[score] )
    {
      return;
    }

    // exception thrown but keep track of the envelope used and any Upgrade block
    // that should be sent
    SOAPFaultInfo faultInfo = new SOAPFaultInfo( "VersionMismatch", "Found an invalid element instead of the expected Envelope element" );
   
    if( UPGRADE_BLOCK_MAP[score] != null )
    {
      try
      {
        // A parse failure here is ignored, and the fault is still thrown without the header block.
        faultInfo.addHeaderElement( DomUtils.getRoot( DomUtils.parse( UPGRADE_BLOCK_MAP[score] ) ) );
      }
      catch( Throwable exception )
      {
      }
    }

    String responseSOAPVersion = ENVELOPE_MAP[score];

    throw new VersionMismatchException( faultInfo, responseSOAPVersion );
  }
}
