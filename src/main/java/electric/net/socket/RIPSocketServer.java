/*
 * Runs a loop that opens outbound sockets to the configured XURL rather than accepting inbound
 * ones, wraps each in a SocketChannel and passes it to the thread pool. Each pooled request then
 * services its channel repeatedly until the socket is gone or an exception ends it.
 */
package electric.net.socket;

import electric.glue.IGLUEContextConstants;
import electric.net.channel.IChannelSink;
import electric.util.Context;
import electric.util.XURL;
import electric.util.http.HTTPUtil;
import electric.util.log.Log;
import electric.util.thread.IThreadPool;

import java.io.IOException;
import java.net.Socket;

/**
 * @exclude
 */

public class RIPSocketServer extends SocketServer implements IGLUEContextConstants
{

	public RIPSocketServer( XURL xurl, int backlog, IThreadPool threadPool, IChannelSink sink, Context context )
	throws IOException
	{
		init( xurl, backlog, threadPool, sink, context );
	}
	
	public void run()
	{
		while( running )
		{
			try
			{
				// A maxConnections of -1 means no limit, so there is no wait.
				if( maxConnections != -1 )
					blockUntilUnderConnectionLimit();
					
				try
				{
					Socket socket = SocketFactories.createSocket( xurl );
					socket.setTcpNoDelay( true );
						
					SocketChannel channel = new SocketChannel( socket, xurl.getProtocol(), context );
					channel.setState( 1 );
					channel.setKeepAlive( HTTPUtil.isKeepAlive( context ) );
					channel.setTimeout( context.getIntProperty( "serverSocketReadTimeout", 0 ) );
					
					// Counted only once connected, so a failed connect takes no place under the limit.
					incrConnectionCount();
					channelsInUse.add( channel );
					
					threadPool.run( new SocketRequest( this, channel ) );
				}
				catch( IOException e )
				{
					// A failed connect waits 10 s before the loop tries again.
					Thread.sleep( 10000 );
				}
			}
			catch( Throwable e )
			{
				// Any other failure is logged only while still running, then the server is shut
				// down.
				if( running && Log.isLogging( EXCEPTION_EVENT ) )
				{
					Log.log( EXCEPTION_EVENT, "debug: java.home = " + Context.getSystemProperty( "java.home" ), e );
				}
				
				shutdown();
			}
		}
	}
	
	public void run( SocketRequest request )
	{
		SocketChannel channel = request.getChannel();
		
		while( running )
		{
			try
			{
				// New channels start at state 1 and return to 2 after each service call; both are
				// set to 0 before servicing.
				if( channel.getState() == 1 || channel.getState() == 2 )
				{
					channel.setState( 0 );
				}
				
				sink.service( channel );
				
				channel.setState( 2 );
				// A null socket after servicing ends this request's loop.
				if( channel.getSocket() == null )
				{
					shutdown( channel );
					break;
				}
			}
			catch( Exception e )
			{
				// Only SSL failures are logged; every exception closes the channel and ends the
				// loop.
				if( isSSLException( e ) )
				{
					if( Log.isLogging( SECURITY_EVENT ) )
						Log.log( SECURITY_EVENT, "problem accepting ssl connection from: " + channel.getRemoteXURL() + ", " + e.toString() );
					
					if( Log.isLogging( EXCEPTION_EVENT ) )
					{
						Log.log( EXCEPTION_EVENT, e );
					}
				}
					
				shutdown( channel );
				break;
			}
		}
	}
}
