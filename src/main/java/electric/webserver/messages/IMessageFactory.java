package electric.webserver.messages;

import electric.net.channel.IChannel;
import electric.net.socket.SocketChannel;
import electric.servlet.InboundHTTPRequest;
import electric.servlet.OutboundHTTPResponse;

import java.io.IOException;

/**
 * reads requests from a channel and makes the responses that go back on it
 */
public interface IMessageFactory
{
	/**
	 * @return the next request, or null if none could be read
	 */
	InboundHTTPRequest createRequest( SocketChannel channel ) throws IOException;

	/**
	 * @param request the request, or null when it was rejected
	 * @return the response, or null if nothing should be sent
	 */
	OutboundHTTPResponse createResponse( IChannel channel, InboundHTTPRequest request ) throws IOException;
}
