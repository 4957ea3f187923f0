package electric.util.mime;

import electric.util.http.IHTTPConstants;

import java.util.Hashtable;

/**
 * the MIME types of file extensions
 */
public final class MIMETypes
{
	private static final Hashtable types = new Hashtable();

	static
	{
		String[] pairs =
		{
			"html", "text/html", "htm", "text/html", "txt", "text/plain", "xml", "text/xml",
			"xsl", "text/xml", "xsd", "text/xml", "wsdl", "text/xml", "css", "text/css",
			"js", "application/x-javascript", "json", "application/json", "gif", "image/gif",
			"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "ico", "image/x-icon",
			"svg", "image/svg+xml", "pdf", "application/pdf", "zip", "application/zip",
			"jar", "application/java-archive", "class", "application/octet-stream",
			"wml", "text/vnd.wap.wml", "jsp", "text/html"
		};

		for( int i = 0; i < pairs.length; i += 2 )
		{
			types.put( pairs[ i ], pairs[ i + 1 ] );
		}
	}

	/**
	 * @param extension the extension, with or without its dot
	 * @return the MIME type, or null if unknown
	 */
	public static String getMimeType( String extension )
	{
		if( extension == null )
		{
			return null;
		}

		if( extension.startsWith( "." ) )
		{
			extension = extension.substring( 1 );
		}

		return (String)types.get( extension.toLowerCase() );
	}

	/**
	 * @return the type of content of unknown type
	 */
	public static String getDefaultMimeType()
	{
		return IHTTPConstants.DEFAULT_MIME_TYPE;
	}
}
