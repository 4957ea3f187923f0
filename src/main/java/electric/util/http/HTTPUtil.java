package electric.util.http;

import electric.util.Context;
import electric.util.XURL;
import electric.util.dime.IDIMEConstants;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * HTTP helpers
 */
public final class HTTPUtil implements IHTTPConstants
{
	private static final String[] DATE_FORMATS =
	{
		"EEE, dd MMM yyyy HH:mm:ss zzz", // RFC 1123, the one written
		"EEEE, dd-MMM-yy HH:mm:ss zzz", // RFC 850
		"EEE MMM d HH:mm:ss yyyy" // asctime
	};

	/**
	 * @return the socket-level xurl under an http or https xurl: tcp or ssl, with the
	 * default port filled in
	 * @throws IOException if the protocol is neither
	 */
	public static XURL getTCPXURL( XURL xurl ) throws IOException
	{
		String protocol = xurl.getProtocol();
		boolean secure = HTTPS_PROTOCOL.equalsIgnoreCase( protocol );

		if( !secure && !HTTP_PROTOCOL.equalsIgnoreCase( protocol ) )
		{
			throw new IOException( "unsupported protocol " + protocol + " in " + xurl );
		}

		int port = xurl.getPort();
		if( port < 0 )
		{
			port = secure ? DEFAULT_HTTPS_PORT : 80;
		}

		return new XURL( secure ? "ssl" : "tcp", xurl.getHost(), port, "", null );
	}

	/**
	 * @return the context property "keepAlive", true by default
	 */
	public static boolean isKeepAlive( Context context )
	{
		return ( context == null ) || context.getBooleanProperty( "keepAlive", true );
	}

	/**
	 * @return true for a body of several parts: multipart MIME or DIME
	 */
	public static boolean isMultipart( String contentType )
	{
		return contentType != null && ( contentType.toLowerCase().startsWith( "multipart/" ) || isDIMEMultipart( contentType ) );
	}

	/**
	 * @return true for a DIME body
	 */
	public static boolean isDIMEMultipart( String contentType )
	{
		return contentType != null && contentType.toLowerCase().startsWith( IDIMEConstants.DIME_CONTENT_TYPE );
	}

	/**
	 * @return the date in the RFC 1123 form HTTP headers use
	 */
	public static String formatDate( long date )
	{
		return getDateFormat( DATE_FORMATS[ 0 ] ).format( new Date( date ) );
	}

	/**
	 * @return the date of an HTTP date header in any of its three forms
	 * @throws IllegalArgumentException if it is in none
	 */
	public static long parseDate( String date )
	{
		for( int i = 0; i < DATE_FORMATS.length; i++ )
		{
			try
			{
				return getDateFormat( DATE_FORMATS[ i ] ).parse( date.trim() ).getTime();
			}
			catch( ParseException exception )
			{
			}
		}

		throw new IllegalArgumentException( "not an HTTP date: " + date );
	}

	private static SimpleDateFormat getDateFormat( String pattern )
	{
		SimpleDateFormat format = new SimpleDateFormat( pattern, Locale.US );
		format.setTimeZone( TimeZone.getTimeZone( "GMT" ) );
		return format;
	}
}
