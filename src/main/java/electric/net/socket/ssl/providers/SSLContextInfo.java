package electric.net.socket.ssl.providers;

/**
 * the key manager and trust manager an SSL context is made of; either may be null
 */
public final class SSLContextInfo
{
	private Object keyManager;
	private Object trustManager;

	public SSLContextInfo( Object keyManager, Object trustManager )
	{
		this.keyManager = keyManager;
		this.trustManager = trustManager;
	}

	public Object getKeyManager()
	{
		return keyManager;
	}

	public Object getTrustManager()
	{
		return trustManager;
	}
}
