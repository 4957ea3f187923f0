package electric.http.cookies;

/**
 * holds a client cookie with the time it was received
 */
public final class CookieHolder
{
	private ClientCookie cookie;
	private long received = System.currentTimeMillis();

	public CookieHolder( ClientCookie cookie )
	{
		this.cookie = cookie;
	}

	public ClientCookie getCookie()
	{
		return cookie;
	}

	/**
	 * @return true once the cookie's max age has passed
	 */
	public boolean expired()
	{
		long maxAge = cookie.getMaxAge();
		return maxAge >= 0 && System.currentTimeMillis() - received >= maxAge * 1000;
	}
}
