package electric.server.jms;

/**
 * the provider adapters, in the order JMS tries them.
 */
public final class JMSAdapters
{
    private static final String[] ADAPTERS = {
        "electric.server.jms.activemq.ActiveMQAdapter",
        "electric.server.jms.tibco.TibcoAdapter"};

    public static String[] getAdapters()
    {
        return ADAPTERS.clone();
    }
}
