package electric.soap.util;

import electric.soap.ISOAPConstants;
import electric.xml.io.schema.ISchemaConstants;
import electric.xml.io.schema.SchemaProperties;

import java.util.Hashtable;

/**
 * the namespaces of a SOAP envelope that a message written without its envelope leaves to
 * its reader.
 */
public final class SOAPEnvelopes implements ISOAPConstants, ISchemaConstants
{
  private static final Hashtable parseContext = new Hashtable();

  static
  {
    parseContext.put( "soap", SOAP11_ENVELOPE );
    parseContext.put( "soapenc", SOAP11_ENCODING );
    parseContext.put( "xsd", SchemaProperties.getDefaultSchema() );
    parseContext.put( "xsi", SchemaProperties.getDefaultSchema() + "-instance" );
  }

  /**
   * @return prefix to namespace
   */
  public static Hashtable getParseContext()
  {
    return parseContext;
  }
}
