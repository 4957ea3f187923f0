package electric.xml;

import electric.util.log.ILoggingConstants;
import electric.util.log.Log;

/**
 * the logging events of the xml layers.
 */
public interface IEXMLLoggingConstants extends ILoggingConstants
  {
  long MAPPING_EVENT = Log.getCode( "MAPPING" );
  long SCHEMA_EVENT = Log.getCode( "SCHEMA" );
  }
