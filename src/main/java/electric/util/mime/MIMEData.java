package electric.util.mime;

import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Vector;

/**
 * a MIME part, headers and content: an attachment of a message, or one part of a multipart body
 */
public class MIMEData implements IHTTPConstants
{
	private MIMEHeaders headers;
	private byte[] content;

	public MIMEData( byte[] content, String contentType )
	{
		this( new MIMEHeaders(), content );
		headers.setContentType( contentType );
	}

	public MIMEData( MIMEHeaders headers, byte[] content )
	{
		this.headers = headers;
		this.content = content;
	}

	public MIMEHeaders getHeaders()
	{
		return headers;
	}

	public String getContentType()
	{
		return headers.getHeader( CONTENT_TYPE );
	}

	/**
	 * @return the Content-ID without its angle brackets, or null
	 */
	public String getContentId()
	{
		String id = headers.getHeader( CONTENT_ID );
		return ( id != null && id.startsWith( "<" ) && id.endsWith( ">" ) ) ? id.substring( 1, id.length() - 1 ) : id;
	}

	public void setContentId( String id )
	{
		headers.setHeader( CONTENT_ID, "<" + id + ">" );
	}

	public byte[] getBytes()
	{
		return content;
	}

	/**
	 * @return the value of a parameter of a header such as Content-Type, unquoted, or null
	 */
	public static String getParameter( String header, String name )
	{
		String[] parameters = ( header == null ) ? new String[ 0 ] : header.split( ";" );

		for( int i = 1; i < parameters.length; i++ )
		{
			int equals = parameters[ i ].indexOf( '=' );
			if( equals > 0 && parameters[ i ].substring( 0, equals ).trim().equalsIgnoreCase( name ) )
			{
				String value = parameters[ i ].substring( equals + 1 ).trim();
				return ( value.length() > 1 && value.startsWith( "\"" ) && value.endsWith( "\"" ) ) ? value.substring( 1, value.length() - 1 ) : value;
			}
		}

		return null;
	}

	/**
	 * @return the parts of a multipart body whose content type names the boundary
	 * @throws IOException if the boundary is missing or the body has no closing delimiter
	 */
	public static MIMEData[] readMultipart( InputStream input, String contentType ) throws IOException
	{
		String boundary = getParameter( contentType, BOUNDARY );
		if( boundary == null )
		{
			throw new IOException( "no boundary in " + contentType );
		}

		byte[] body = Streams.readFully( input );
		// a line break put before the body lets the first delimiter be found like the others
		byte[] data = new byte[ body.length + 2 ];
		data[ 0 ] = '\r';
		data[ 1 ] = '\n';
		System.arraycopy( body, 0, data, 2, body.length );
		byte[] delimiter = ( "\r\n--" + boundary ).getBytes( DEFAULT_HTTP_CHARSET );
		Vector parts = new Vector();

		for( int at = indexOf( data, delimiter, 0 ); at >= 0; )
		{
			int after = at + delimiter.length;
			if( after + 2 <= data.length && data[ after ] == '-' && data[ after + 1 ] == '-' )
			{
				return (MIMEData[])parts.toArray( new MIMEData[ parts.size() ] );
			}

			ByteArrayInputStream rest = new ByteArrayInputStream( data, after, data.length - after );
			Streams.readLine( rest );
			MIMEHeaders headers = MIMEHeaders.read( rest );
			int from = data.length - rest.available();
			at = indexOf( data, delimiter, from );
			if( headers != null && at >= 0 )
			{
				parts.addElement( new MIMEData( headers, Arrays.copyOfRange( data, from, at ) ) );
			}
		}

		throw new IOException( "multipart body without its closing delimiter" );
	}

	/**
	 * writes the parts, each with its headers, between delimiters of the boundary
	 */
	public static void writeMultipart( OutputStream output, MIMEData[] parts, String boundary ) throws IOException
	{
		for( int i = 0; i < parts.length; i++ )
		{
			output.write( ( "--" + boundary ).getBytes( DEFAULT_HTTP_CHARSET ) );
			output.write( EOL );
			parts[ i ].getHeaders().writeHeaders( output );
			output.write( EOL );
			output.write( parts[ i ].getBytes() );
			output.write( EOL );
		}

		output.write( ( "--" + boundary + "--" ).getBytes( DEFAULT_HTTP_CHARSET ) );
		output.write( EOL );
	}

	private static int indexOf( byte[] bytes, byte[] pattern, int from )
	{
		for( int i = from; i <= bytes.length - pattern.length; i++ )
		{
			if( Arrays.equals( bytes, i, i + pattern.length, pattern, 0, pattern.length ) )
			{
				return i;
			}
		}

		return -1;
	}

	public String toString()
	{
		return "MIMEData(" + getContentType() + ", " + content.length + " bytes)";
	}
}
