package electric.wsdl;

/**
 * webservice descriptor exception
 */
public class WSDLException extends java.lang.Exception {
	
	/**
	 * Creates the exception with the given message.
	 *
	 * @param s
	 *            the message
	 */
	public WSDLException(String s) {
		super(s);
	}

    /**
     * Creates the exception with the given message followed by the message of the cause.
     */
    public WSDLException(String s, Throwable e)
    {
      // The message is the given text, a space, then the cause's message. A cause with no message
      // adds "null", and the cause itself is not kept.
      super(s+' '+e.getMessage());
    }

}
