package electric.server.jms;

import electric.soap.jms.reference.SOAPToJMSFactory;
import electric.soap.references.SOAPReferenceFactories;
import electric.util.product.IConfig;

import org.w3c.dom.Element;

/**
 * sets up the JMS client at start-up: jms: urls load over JMS and jms: endpoints
 * are called over JMS. unlike the JMS server, the client needs no licence.
 */
public class JMSConfig implements IConfig
{
    public void config(Element config)
    {
        JMS.initialize();
        SOAPReferenceFactories.addFactory("jms", new SOAPToJMSFactory(), 5);
    }
}
