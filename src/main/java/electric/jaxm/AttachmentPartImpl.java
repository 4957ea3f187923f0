/*
 * Keeps a SOAP attachment as a MIME header set plus one DataHandler, and every content getter
 * converts from that handler. Raw bytes, raw streams and Base64 streams are read fully and wrapped
 * in an in-memory read-only data source. setContent instead wraps an arbitrary object with its
 * MIME type. Byte-level reads serialize the handler through writeTo, so the size, raw and Base64
 * views are recomputed on each call.
 */
package electric.jaxm;

import electric.util.WrappedException;
import electric.util.io.Streams;
import electric.util.string.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;

/**
 * Package-private attachment part: its MIME headers, and its content in a data handler; raw
 * content is a data source of the bytes, so getContent() reads it as a stream.
 */
final class AttachmentPartImpl
	extends AttachmentPart
{
	private final MimeHeaders mimeHeaders = new MimeHeaders();
	private DataHandler dataHandler;
	
	public void addMimeHeader(String name, String value) 
	{
		mimeHeaders.addHeader( name, value );
	}

	public Iterator getAllMimeHeaders() 
	{
		return mimeHeaders.getAllHeaders();
	}

	public Iterator getMatchingMimeHeaders(String[] names)
	{
		return mimeHeaders.getMatchingHeaders( names );
	}

	public String[] getMimeHeader(String name) 
	{
		return mimeHeaders.getHeader( name );
	}

	public Iterator getNonMatchingMimeHeaders(String[] names) 
	{
		return mimeHeaders.getNonMatchingHeaders( names );
	}

	public void removeAllMimeHeaders() 
	{
		mimeHeaders.removeAllHeaders();
	}

	public void removeMimeHeader(String header) 
	{
		mimeHeaders.removeHeader( header );
	}

	public void setMimeHeader(String name, String value) 
	{
		mimeHeaders.setHeader( name, value );
	}

	public int getSize()
	{
		try
		{
			// Size is the length of the fully serialized content, so each call costs a complete
			// copy; a part with no content gives 0.
			return dataHandler == null ? 0 : getRawContentBytes().length;
		}
		catch (SOAPException exception)
		{
			// A serialization failure is reported as -1 instead of an exception.
			return -1;
		}
	}

	public void clearContent() 
	{
		dataHandler = null;
	}

	public Object getContent() 
	{
		try
		{
			return dataHandler == null ? null : dataHandler.getContent();
		}
		catch (IOException exception)
		{
			// getContent declares no checked exception, so I/O failures are wrapped in an
			// unchecked WrappedException.
			throw new WrappedException( exception );
		}
	}

	public void setContent(Object object, String contentType) 
	{
		setDataHandler( new DataHandler( object, contentType ) );
	}

	public void setDataHandler(DataHandler dataHandler) 
	{
		this.dataHandler = dataHandler;
		// Keeps the part's Content-Type header in step with the handler; a null handler fails here
		// with NullPointerException.
		setContentType( dataHandler.getContentType() );
	}

	public DataHandler getDataHandler()
	{
		return dataHandler;
	}

	public void setBase64Content(
		InputStream inputStream,
		String contentType) 
	{
		try
		{
			// The whole stream is read, taken as US-ASCII text and Base64-decoded before storage,
			// so the stored content is the decoded bytes.
			setDataHandler( toDataHandler( Base64.fromBase64( new String( Streams.readFully( inputStream ), "US-ASCII" ) ), contentType ) );
		}
		catch (IOException exception)
		{
			throw new WrappedException( exception );
		}
	}

	public void setRawContentBytes(
		byte[] content,
		int offset,
		int len,
		String contentType) 
		throws SOAPException
	{
		// Copies the range so later changes to the caller's array don't reach the part; e.g.
		// offset 2 and len 3 keep content[2..4]. Arrays.copyOfRange throws on a negative or
		// too-large offset or a negative len, and pads with zeros when offset+len runs past the
		// end.
		setDataHandler( toDataHandler( Arrays.copyOfRange( content, offset, offset + len ), contentType ) );
	}

	public void setRawContent(InputStream content, String contentType) 
		throws SOAPException
	{
		try
		{
			setDataHandler( toDataHandler( Streams.readFully( content ), contentType ) );
		}
		catch (IOException exception)
		{
			throw new SOAPException( exception );
		}
	}

	public InputStream getBase64Content() 
		throws SOAPException
	{
		// The Base64 text is turned into bytes with the platform default charset.
		return new ByteArrayInputStream( Base64.toBase64( getRawContentBytes() ).getBytes() );
	}

	public InputStream getRawContent() 
		throws SOAPException
	{
		return new ByteArrayInputStream( getRawContentBytes() );
	}

	public byte[] getRawContentBytes() 
		throws SOAPException
	{
		// Unlike getContent, which returns null for an empty part, the byte-level views treat
		// missing content as an error.
		if (dataHandler == null)
			throw new SOAPException( "attachment has no content" );

		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// writeTo streams the data source, or for an object set through setContent has the
			// activation framework convert it for its MIME type; an IOException, such as no
			// converter for the type, becomes a SOAPException.
			dataHandler.writeTo( out );
			return out.toByteArray();
		}
		catch (IOException exception)
		{
			throw new SOAPException( exception );
		}
	}

	/**
	 * the bytes as the content of a data handler
	 */
	private static DataHandler toDataHandler( final byte[] bytes, final String contentType )
	{
		// Each getInputStream call returns a fresh stream over the same array, so the content can
		// be read any number of times, while writing through the data source always fails.
		return new DataHandler( new DataSource()
		{
			public InputStream getInputStream() { return new ByteArrayInputStream( bytes ); }
			public OutputStream getOutputStream() throws IOException { throw new IOException( "read only" ); }
			public String getContentType() { return contentType; }
			public String getName() { return null; }
		} );
	}
}
