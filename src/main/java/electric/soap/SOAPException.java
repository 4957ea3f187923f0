package electric.soap;

import java.rmi.RemoteException;

/**
 * a SOAP fault as an exception; the fault's reason is the message.
 */
public class SOAPException extends RemoteException
{
  private final SOAPFaultInfo faultInfo;

  /**
   * a "Server" fault.
   */
  public SOAPException( String message )
  {
    this( message, "Server" );
  }

  public SOAPException( String message, String code )
  {
    this( new SOAPFaultInfo( code, message ) );
  }

  public SOAPException( String message, String code, String role, String detail )
  {
    this( newFaultInfo( message, code, role, detail ) );
  }

  /**
   * a fault describing the throwable, with the code unless the throwable names its own.
   */
  public SOAPException( Throwable throwable, String code )
  {
    this( SOAPFaultInfo.create( throwable, code ) );
  }

  public SOAPException( SOAPFaultInfo faultInfo )
  {
    super( faultInfo.getReason() );
    this.faultInfo = faultInfo;
  }

  public SOAPFaultInfo getFaultInfo()
  {
    return faultInfo;
  }

  public Throwable getCause()
  {
    return faultInfo.getCause();
  }

  /**
   * an empty detail is left out rather than parsed.
   */
  private static SOAPFaultInfo newFaultInfo( String message, String code, String role, String detail )
  {
    if( detail != null && detail.length() > 0 )
      return SOAPFaultInfo.create( code, message, role, detail );

    SOAPFaultInfo faultInfo = new SOAPFaultInfo( code, message );
    faultInfo.setRole( role );
    return faultInfo;
  }
}
