package electric.glue.context;

import electric.util.Context;

/**
 * the context a service is published with.
 */
public class ServiceContext extends Context
{
  /**
   * publishes the service in document style with literal use.
   */
  public void setDocumentStyle()
  {
    setProperty( "style", "document" );
    setProperty( "use", "literal" );
  }
}
