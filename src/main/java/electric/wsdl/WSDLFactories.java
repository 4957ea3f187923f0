package electric.wsdl;

import electric.soap.wsdl.SOAPWSDLFactory;

import java.util.Hashtable;

/**
 * The WSDL factory of each protocol; "soap" writes SOAP bindings.
 */
public final class WSDLFactories
{
  private static final Hashtable factories = new Hashtable();

  static
  {
    factories.put( "soap", new SOAPWSDLFactory() );
  }

  private WSDLFactories()
  {}

  /**
   * @throws WSDLException if no factory serves the protocol
   */
  public static IWSDLFactory getFactory( String protocol )
    throws WSDLException
  {
    IWSDLFactory factory = (IWSDLFactory) factories.get( protocol );

    if ( factory == null )
    {
      throw new WSDLException( "no WSDL factory for protocol " + protocol );
    }

    return factory;
  }
}
