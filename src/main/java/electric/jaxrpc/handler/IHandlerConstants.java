package electric.jaxrpc.handler;

/**
 * Shared handler constants; the internal context key holds the service context in each SOAP
 * message context.
 */
public interface IHandlerConstants{
    public static final String DEFAULT = "default";

    /**
     * context key for internal context
     */
    public static final String INTERNAL_CONTEXT = "internalContext";
}
