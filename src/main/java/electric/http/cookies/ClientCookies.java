package electric.http.cookies;

import electric.util.Context;

import java.util.Vector;

/**
 * the cookies a client keeps in a context, in its property "clientCookies"
 */
public final class ClientCookies
{
	private static final String COOKIES = "clientCookies";

	/**
	 * @return the cookies kept in the context, or null if none
	 */
	public static CookieHolder[] getCookieHolders( Context context )
	{
		Vector holders = (Vector)context.getProperty( COOKIES );

		if( holders == null || holders.isEmpty() )
		{
			return null;
		}

		synchronized( holders )
		{
			return (CookieHolder[])holders.toArray( new CookieHolder[ holders.size() ] );
		}
	}

	/**
	 * keeps the cookie, replacing one of the same name and path; an expired cookie removes it
	 */
	public static void addCookie( Context context, ClientCookie cookie )
	{
		Vector holders;

		synchronized( context )
		{
			holders = (Vector)context.getProperty( COOKIES );
			if( holders == null )
			{
				context.setProperty( COOKIES, holders = new Vector() );
			}
		}

		synchronized( holders )
		{
			for( int i = holders.size() - 1; i >= 0; i-- )
			{
				ClientCookie old = ( (CookieHolder)holders.elementAt( i ) ).getCookie();
				if( old.getName().equals( cookie.getName() ) && String.valueOf( old.getPath() ).equals( String.valueOf( cookie.getPath() ) ) )
				{
					holders.removeElementAt( i );
				}
			}

			if( cookie.getMaxAge() != 0 )
			{
				holders.addElement( new CookieHolder( cookie ) );
			}
		}
	}
}
