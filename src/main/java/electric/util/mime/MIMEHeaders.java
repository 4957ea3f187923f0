package electric.util.mime;

import electric.util.http.HTTPUtil;
import electric.util.http.IHTTPConstants;
import electric.util.io.Streams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * an ordered list of MIME headers; names are matched ignoring case and may repeat
 */
public final class MIMEHeaders implements IHTTPConstants
{
	private Vector headers = new Vector(); // of String[] { name, value }

	/**
	 * @return the headers up to the blank line, or null if the stream ends first
	 */
	public static MIMEHeaders read( InputStream input ) throws IOException
	{
		MIMEHeaders headers = new MIMEHeaders();
		String name = null;
		String value = null;

		while( true )
		{
			String line = Streams.readLine( input );

			if( line == null )
			{
				return null;
			}

			if( line.length() > 0 && ( line.charAt( 0 ) == ' ' || line.charAt( 0 ) == '\t' ) )
			{
				// a folded line continues the value before it
				if( value != null )
				{
					value += " " + line.trim();
				}
				continue;
			}

			if( name != null )
			{
				headers.addHeader( name, value );
				name = null;
			}

			if( line.length() == 0 )
			{
				return headers;
			}

			int colon = line.indexOf( ':' );
			if( colon > 0 )
			{
				name = line.substring( 0, colon ).trim();
				value = line.substring( colon + 1 ).trim();
			}
		}
	}

	/**
	 * @return the value of Content-Length, or -1 when absent or not a number
	 */
	public int getContentLength()
	{
		return getIntHeader( CONTENT_LENGTH );
	}

	/**
	 * sets Content-Length; a negative length removes it
	 */
	public void setContentLength( int length )
	{
		if( length < 0 )
		{
			removeHeader( CONTENT_LENGTH );
		}
		else
		{
			setIntHeader( CONTENT_LENGTH, length );
		}
	}

	public void setContentType( String contentType )
	{
		setHeader( CONTENT_TYPE, contentType );
	}

	/**
	 * writes each header as "Name: value" and CRLF
	 */
	public synchronized void writeHeaders( OutputStream output ) throws IOException
	{
		for( int i = 0; i < headers.size(); i++ )
		{
			String[] header = (String[])headers.elementAt( i );
			output.write( ( header[ 0 ] + ": " + header[ 1 ] ).getBytes( DEFAULT_HTTP_CHARSET ) );
			output.write( EOL );
		}
	}

	public void clearHeaders()
	{
		headers.removeAllElements();
	}

	/**
	 * @return the first value of the header, or null
	 */
	public synchronized String getHeader( String name )
	{
		for( int i = 0; i < headers.size(); i++ )
		{
			String[] header = (String[])headers.elementAt( i );

			if( header[ 0 ].equalsIgnoreCase( name ) )
			{
				return header[ 1 ];
			}
		}

		return null;
	}

	public synchronized Enumeration getHeaders( String name )
	{
		Vector values = new Vector();

		for( int i = 0; i < headers.size(); i++ )
		{
			String[] header = (String[])headers.elementAt( i );

			if( header[ 0 ].equalsIgnoreCase( name ) )
			{
				values.addElement( header[ 1 ] );
			}
		}

		return values.elements();
	}

	public synchronized Enumeration getHeaderNames()
	{
		Vector names = new Vector();

		for( int i = 0; i < headers.size(); i++ )
		{
			String name = ( (String[])headers.elementAt( i ) )[ 0 ];

			if( !names.contains( name ) )
			{
				names.addElement( name );
			}
		}

		return names.elements();
	}

	public boolean containsHeader( String name )
	{
		return getHeader( name ) != null;
	}

	public synchronized void setHeader( String name, String value )
	{
		removeHeader( name );
		addHeader( name, value );
	}

	public void addHeader( String name, String value )
	{
		headers.addElement( new String[] { name, value } );
	}

	public synchronized void removeHeader( String name )
	{
		for( int i = headers.size() - 1; i >= 0; i-- )
		{
			if( ( (String[])headers.elementAt( i ) )[ 0 ].equalsIgnoreCase( name ) )
			{
				headers.removeElementAt( i );
			}
		}
	}

	/**
	 * @return the header as an int, or -1 when absent or not a number
	 */
	public int getIntHeader( String name )
	{
		String value = getHeader( name );

		try
		{
			return ( value == null ) ? -1 : Integer.parseInt( value.trim() );
		}
		catch( NumberFormatException exception )
		{
			return -1;
		}
	}

	public void setIntHeader( String name, int value )
	{
		setHeader( name, Integer.toString( value ) );
	}

	public void addIntHeader( String name, int value )
	{
		addHeader( name, Integer.toString( value ) );
	}

	public void setDateHeader( String name, long date )
	{
		setHeader( name, HTTPUtil.formatDate( date ) );
	}

	public void addDateHeader( String name, long date )
	{
		addHeader( name, HTTPUtil.formatDate( date ) );
	}

	public synchronized String toString()
	{
		StringBuffer buffer = new StringBuffer();

		for( int i = 0; i < headers.size(); i++ )
		{
			String[] header = (String[])headers.elementAt( i );
			buffer.append( header[ 0 ] ).append( ": " ).append( header[ 1 ] ).append( '\n' );
		}

		return buffer.toString();
	}
}
