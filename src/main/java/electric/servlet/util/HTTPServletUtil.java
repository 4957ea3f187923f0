package electric.servlet.util;

import electric.util.array.ByteArray;
import electric.util.mime.MIMEData;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * servlet helpers
 */
public final class HTTPServletUtil
{
	private static final String CHARSET = "charset=";

	/**
	 * writes the bytes as the whole body of the response, with its content length
	 */
	public static void writeContent( HttpServletRequest request, HttpServletResponse response, byte[] content ) throws IOException
	{
		response.setContentLength( content.length );
		response.getOutputStream().write( content );
	}

	public static void writeContent( HttpServletRequest request, HttpServletResponse response, ByteArray content ) throws IOException
	{
		response.setContentLength( content.length );
		response.getOutputStream().write( content.bytes, content.offset, content.length );
	}

	/**
	 * @return the charset parameter of the content type, without quotes, or null
	 */
	public static String getContentTypeCharset( String contentType )
	{
		String charset = MIMEData.getParameter( contentType, "charset" );
		return ( charset == null || charset.length() == 0 ) ? null : charset;
	}

	/**
	 * @return the content type with its charset parameter set to the charset
	 */
	public static String setContentTypeCharset( String contentType, String charset )
	{
		int index = contentType.toLowerCase().indexOf( CHARSET );

		if( index == -1 )
		{
			return contentType + "; " + CHARSET + charset;
		}

		int end = contentType.indexOf( ';', index );
		String rest = ( end == -1 ) ? "" : contentType.substring( end );

		return contentType.substring( 0, index ) + CHARSET + charset + rest;
	}
}
