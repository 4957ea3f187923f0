/*
 * Turns servlet Cookie objects into Set-Cookie header values, and Cookie request headers back into
 * Cookie objects. The version of each cookie decides between the plain form and the quoted form
 * with more attributes.
 */
package electric.servlet.cookies;

import electric.util.http.HTTPUtil;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;

/**
 * writes cookies into response headers and reads them from request headers
 */
public final class Cookies
{
	/**
	 * @return the value of a Set-Cookie header (version 0) or Set-Cookie2 header (version 1)
	 */
	public static String toString( Cookie cookie )
	{
		// Version 0 writes the value raw with an absolute Expires date; any other version quotes
		// the value and comment and writes Max-Age.
		boolean version0 = ( cookie.getVersion() == 0 );
		StringBuffer buffer = new StringBuffer( cookie.getName() ).append( '=' );

		buffer.append( version0 ? cookie.getValue() : quote( cookie.getValue() ) );

		if( !version0 )
		{
			buffer.append( "; Version=1" );

			if( cookie.getComment() != null )
			{
				buffer.append( "; Comment=" ).append( quote( cookie.getComment() ) );
			}
		}

		if( cookie.getDomain() != null )
		{
			buffer.append( "; Domain=" ).append( cookie.getDomain() );
		}

		// A negative max age writes neither attribute. For version 0, a max age of 3600 becomes an
		// Expires one hour after now, and the 1000L keeps the millisecond product from overflowing
		// int.
		if( cookie.getMaxAge() >= 0 )
		{
			if( version0 )
			{
				buffer.append( "; Expires=" ).append( HTTPUtil.formatDate( System.currentTimeMillis() + cookie.getMaxAge() * 1000L ) );
			}
			else
			{
				buffer.append( "; Max-Age=" ).append( cookie.getMaxAge() );
			}
		}

		if( cookie.getPath() != null )
		{
			buffer.append( "; Path=" ).append( cookie.getPath() );
		}

		if( cookie.getSecure() )
		{
			buffer.append( "; Secure" );
		}

		return buffer.toString();
	}

	/**
	 * @return the cookies of a Cookie request header, leaving out the $ attributes
	 */
	public static Cookie[] parse( String header )
	{
		Vector cookies = new Vector();
		// Both ';' and ',' separate cookies, so "a=1; b=2, c=3" yields three.
		StringTokenizer tokens = new StringTokenizer( header, ";," );

		while( tokens.hasMoreTokens() )
		{
			String token = tokens.nextToken().trim();
			int equals = token.indexOf( '=' );

			// Skips tokens with no name before '=', such as "=x" or "flag", and $ attributes such
			// as $Version or $Path.
			if( equals <= 0 || token.startsWith( "$" ) )
			{
				continue;
			}

			String value = token.substring( equals + 1 ).trim();

			// One pair of surrounding quotes is stripped, so "\"abc\"" becomes abc, while a lone
			// quote is kept as it is.
			if( value.length() > 1 && value.startsWith( "\"" ) && value.endsWith( "\"" ) )
			{
				value = value.substring( 1, value.length() - 1 );
			}

			try
			{
				cookies.addElement( new Cookie( token.substring( 0, equals ).trim(), value ) );
			}
			catch( IllegalArgumentException exception )
			{
				// a reserved or malformed name
			}
		}

		return (Cookie[])cookies.toArray( new Cookie[ cookies.size() ] );
	}

	private static String quote( String value )
	{
		return "\"" + value + "\"";
	}
}
