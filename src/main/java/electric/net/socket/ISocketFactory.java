package electric.net.socket;

import electric.util.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * creates the client and server sockets of one protocol
 */
public interface ISocketFactory
{
	/**
	 * layers a socket over an existing one
	 */
	Socket createSocket( Socket socket, String host, int port, boolean autoclose, Context context ) throws IOException;

	Socket createSocket( InetAddress host, int port, Context context ) throws IOException;

	Socket createSocket( InetAddress localHost, int localPort, InetAddress host, int port, Context context ) throws IOException;

	ServerSocket createServerSocket( int port, int backlog, InetAddress address, Context context ) throws IOException;

	String getProtocol();
}
