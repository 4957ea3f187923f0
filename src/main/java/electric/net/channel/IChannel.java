package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * a two-way connection that messages are read from and written to
 */
public interface IChannel
{
	InputStream getInputStream() throws IOException;

	OutputStream getOutputStream() throws IOException;

	/**
	 * sets the processing state: 0 busy, 1 new, 2 idle between messages
	 */
	void setState( int state );

	XURL getRemoteXURL();

	/**
	 * @return the seconds an idle channel may stay in a pool
	 */
	int getKeepAliveTimeout();

	void close() throws IOException;
}
