/*
 * sends a SAAJ message by HTTP POST and builds the reply from the bytes and headers of the
 * response. call saves pending changes before it copies the MIME headers, so the Content-Type sent
 * matches what writeTo writes. close only marks the connection, so later calls fail.
 */
package electric.jaxm;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * posts a message to an HTTP endpoint and reads the response, null when the response is empty.
 */
final class SOAPConnectionImpl
	extends SOAPConnection
{
	private boolean closed;

	public SOAPMessage call( SOAPMessage request, Object endpoint )
		throws SOAPException
	{
		if (closed)
			throw new SOAPException( "connection is closed" );

		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL( endpoint.toString() ).openConnection();
			connection.setDoOutput( true );
			connection.setRequestMethod( "POST" );
			// saveChanges sets Content-Type, so it has to run before the headers are copied below.
			if (request.saveRequired())
				request.saveChanges();

			for (Iterator headers = request.getMimeHeaders().getAllHeaders(); headers.hasNext();)
			{
				MimeHeader header = (MimeHeader) headers.next();
				connection.addRequestProperty( header.getName(), header.getValue() );
			}

			// an empty quoted SOAPAction is sent when the message sets none.
			if (request.getMimeHeaders().getHeader( "SOAPAction" ) == null)
				connection.setRequestProperty( "SOAPAction", "\"\"" );

			request.writeTo( connection.getOutputStream() );
			// a status of 400 or more reads the error stream instead, so a fault returned with
			// status 500 is still parsed as a message.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			byte[] bytes;
			try (in)
			{
				// a null stream counts as an empty response; try-with-resources skips closing a
				// null resource.
				bytes = in == null ? new byte[ 0 ] : in.readAllBytes();
			}
			if (bytes.length == 0)
				return null;

			MimeHeaders headers = new MimeHeaders();
			for (Iterator fields = connection.getHeaderFields().entrySet().iterator(); fields.hasNext();)
			{
				Map.Entry field = (Map.Entry) fields.next();
				// the status line comes back under a null key and is skipped; each value of a
				// repeated header is added on its own.
				for (Iterator values = ((List) field.getValue()).iterator(); field.getKey() != null && values.hasNext();)
					headers.addHeader( (String) field.getKey(), (String) values.next() );
			}

			return new SOAPMessageImpl( headers, new ByteArrayInputStream( bytes ) );
		}
		catch (IOException exception)
		{
			throw new SOAPException( exception );
		}
		finally
		{
			// disconnect runs after success, failure and the empty return alike.
			if (connection != null)
				connection.disconnect();
		}
	}


	/**
	 * closing twice throws, as does calling after close.
	 */
	public void close()
		throws SOAPException
	{
		if (closed)
			throw new SOAPException( "connection is closed" );

		closed = true;
	}
}
