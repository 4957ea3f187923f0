package electric.glue.context;

import com.talrero.soap.module.ISOAPModuleRegistry;
import com.talrero.soap.module.SOAPModuleInventory;
import com.talrero.soap.module.SOAPModuleRegistry;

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

  /**
   * @return the registry of server soap modules of the context, made and stored there on first use
   */
  public static synchronized ISOAPModuleRegistry getSOAPModuleRegistry( Context context )
  {
    ISOAPModuleRegistry registry = (ISOAPModuleRegistry) context.getProperty( "serverSOAPModuleRegistry" );

    if( registry == null )
    {
      registry = new SOAPModuleRegistry( SOAPModuleInventory.server() );
      context.setProperty( "serverSOAPModuleRegistry", registry );
    }

    return registry;
  }
}
