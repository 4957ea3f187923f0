package electric.server.jms;

import electric.util.log.Log;

/**
 * the logging event of soap over jms.
 */
public interface IJMSConstants
{
    long JMS_EVENT = Log.getCode("JMS");
}
