/*
 * Creates plain TCP client and server sockets by delegating to the JVM's default socket factories,
 * and reports "tcp" as its protocol. Every Context argument is accepted but ignored. Layered
 * sockets over an existing socket are not supported.
 */
package electric.net.socket.tcp;

import electric.net.socket.ISocketFactory;
import electric.util.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public class TCPSocketFactory implements ISocketFactory {

    /**
     * used to create simple socket connections
     */
    private SocketFactory socketFactory;


    /**
     * used to create simple server socket connections
     */
    private ServerSocketFactory serverSocketFactory;


    /**
     * TCPSocketFactory constructor
     */
    public TCPSocketFactory() {
        // Both default factories are captured once here, and every socket this instance makes goes
        // through them.
        socketFactory = SocketFactory.getDefault();
        serverSocketFactory = ServerSocketFactory.getDefault();
    }


    /**
     *@param socket the socket to use instead of creating a new one
     *@param facet the host to connect to
     *@param port the port to connect to
     *@param autoclose whether the resultant socket should be automatically closed when the VM exits
     *@param context context to use during creation
     *@return always null; this factory does not create layered sockets
     *@exception IOException if an i/o error occurs
     */
    @Override
    public Socket createSocket( Socket socket, String facet, int port, boolean autoclose, Context context ) throws IOException {
        // No connection is attempted and all arguments are ignored, so callers asking for a
        // layered socket must handle the null.
        return null;
    }


    /**
     *@param hostInetAddress to roundrip to
     *@param port to roundtrip to
     *@param context context to use during creation
     *@return a client socket connect to the specified hostInetAddress/port. The context includes the required
     *used to create the connection. See the implementation for these parameters.
     *@exception IOException if an i/o error occurs
     */
    @Override
    public Socket createSocket( InetAddress hostInetAddress, int port, Context context ) throws IOException {
        // The connection is opened here, and connect failures propagate as IOException.
        Socket socket = socketFactory.createSocket( hostInetAddress, port );

        return socket;
    }


    /**
     *@param localInetAddress to roundrip to
     *@param localPort to roundtrip to
     *@param hostInetAddress to roundrip to
     *@param port to roundtrip to
     *@param context context to use during creation
     *@return a client socket connect to the specified hostInetAddress/port. The context includes the required
     *used to create the connection. See the implementation for these parameters.
     *@exception IOException if an i/o error occurs
     */
    @Override
    public Socket createSocket( InetAddress localInetAddress, int localPort, InetAddress hostInetAddress, int port, Context context ) throws IOException {
        // SocketFactory takes the remote host and port first and the local binding second, the
        // reverse of this method's parameter order.
        Socket socket = socketFactory.createSocket( hostInetAddress, port, localInetAddress, localPort );

        return socket;
    }


    /**
     *@param port number to use
     *@param backlog number of connections
     *@param inetAddress to use
     *@param context context to use during creation
     *@return a server socket with the given properties
     *@exception IOException if an i/o error occurs
     */
    @Override
    public ServerSocket createServerSocket( int port, int backlog, InetAddress inetAddress, Context context ) throws IOException {
        // A null address binds the server socket on all local interfaces; by ServerSocket rules, a
        // backlog of zero or less means the implementation default.
        if ( inetAddress != null )
            return serverSocketFactory.createServerSocket( port, backlog, inetAddress );
        else
            return serverSocketFactory.createServerSocket( port, backlog );
    }


    @Override
    public String getProtocol() {
        // Identifies this factory by the protocol name it serves.
        return "tcp";
    }
}
