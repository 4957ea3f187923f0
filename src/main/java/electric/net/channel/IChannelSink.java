package electric.net.channel;

import java.io.IOException;

/**
 * receives the channels a server accepts
 */
public interface IChannelSink
{
	/**
	 * services one message on the channel
	 * @return false if the channel should not be used again
	 */
	boolean service( IChannel channel ) throws IOException;
}
