/*
 * exposes the body of a BytesMessage as an InputStream; reads advance the message's own position
 * and JMS failures become IOExceptions.
 */
package electric.util.jms;

import java.io.IOException;
import java.io.InputStream;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

/**
* Reads the body of a BytesMessage.
**/

public class MessageInputStream extends InputStream
{
	private final BytesMessage message;

	public MessageInputStream( BytesMessage message )
	{
		this.message = message;
	}

	public int read() throws IOException
	{
		byte[] b = new byte[ 1 ];
		// masks to 0..255 so a byte of 0xff is not mistaken for the -1 end marker.
		return ( read( b, 0, 1 ) == -1 ) ? -1 : ( b[ 0 ] & 0xff );
	}

	public int read( byte[] bytes, int offset, int length ) throws IOException
	{
		try
		{
			if( offset == 0 )
				return message.readBytes( bytes, length );

			// readBytes always fills from index 0, so an offset read goes through a temporary
			// buffer.
			byte[] buffer = new byte[ length ];
			int count = message.readBytes( buffer, length );
			if( count > 0 )
				System.arraycopy( buffer, 0, bytes, offset, count );
			return count;
		}
		catch( JMSException exception )
		{
			throw new IOException( exception.toString() );
		}
	}
}
