package electric.http.cookies;

import java.net.HttpCookie;

/**
 * a cookie a server set, as the client keeps it
 */
public final class ClientCookie
{
	private String name;
	private String value;
	private String path;
	private long maxAge;

	/**
	 * @param maxAge the seconds the cookie lives, -1 for the session
	 */
	public ClientCookie( String name, String value, String path, long maxAge )
	{
		this.name = name;
		this.value = value;
		this.path = path;
		this.maxAge = maxAge;
	}

	/**
	 * @return the cookies of a Set-Cookie header; a cookie without a path gets the directory of the request uri
	 */
	public static ClientCookie[] parse( String header, String requestURI )
	{
		java.util.List cookies = HttpCookie.parse( header );
		ClientCookie[] result = new ClientCookie[ cookies.size() ];
		int slash = ( requestURI == null ) ? -1 : requestURI.lastIndexOf( '/' );
		String directory = ( slash <= 0 ) ? "/" : requestURI.substring( 0, slash );

		for( int i = 0; i < result.length; i++ )
		{
			HttpCookie cookie = (HttpCookie)cookies.get( i );
			String path = ( cookie.getPath() == null ) ? directory : cookie.getPath();
			result[ i ] = new ClientCookie( cookie.getName(), cookie.getValue(), path, cookie.getMaxAge() );
		}

		return result;
	}

	public String getName()
	{
		return name;
	}

	public String getPath()
	{
		return path;
	}

	public long getMaxAge()
	{
		return maxAge;
	}

	/**
	 * @return the cookie as a Cookie header carries it
	 */
	public String toString()
	{
		return name + "=" + value;
	}
}
