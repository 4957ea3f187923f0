/*
 * declares the log event codes of the http, soap, servlet, rebinding and security layers, each
 * obtained from Log.getCode by its name, beside the codes inherited from IEXMLLoggingConstants.
 */
package electric.glue;

import electric.util.log.Log;
import electric.xml.IEXMLLoggingConstants;

/**
 * the logging events of the soap, http and security layers.
 */
public interface IGLUELoggingConstants extends IEXMLLoggingConstants
  {
  long HTTP_EVENT = Log.getCode( "HTTP" );
  long SOAP_EVENT = Log.getCode( "SOAP" );
  long SERVLET_EVENT = Log.getCode( "SERVLET" );
  long REBINDING_EVENT = Log.getCode( "REBINDING" );
  long SECURITY_DETAIL_EVENT = Log.getCode( "SECURITY_DETAIL" );
  long SECURITY_DEBUG_EVENT = Log.getCode( "SECURITY_DEBUG" );
  }
