package electric.soap;

/**
* This class is used to store information about required response style to a version mismatch
*/
public class VersionMismatchException extends SOAPException
{
  /**
   * Envelope namespace the fault response should use, taken from VersionController's table; null
   * when that table has none.
   */
  private String responseVersion;

  protected VersionMismatchException( SOAPFaultInfo faultInfo, String responseVersion )
  {
    super( faultInfo );
    this.responseVersion = responseVersion;
  }
  
  protected String getResponseVersion()
  {
    return responseVersion;
  }
}
