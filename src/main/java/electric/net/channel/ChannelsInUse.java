package electric.net.channel;

import electric.net.socket.SocketChannel;
import electric.util.list.LinkedList;

import java.util.Vector;

/**
 * the socket channels that are open at one time
 */
public final class ChannelsInUse
{
	private Vector channels = new Vector();

	public void add( SocketChannel channel )
	{
		channels.addElement( channel );
	}

	public void remove( SocketChannel channel )
	{
		channels.removeElement( channel );
	}

	/**
	 * @return a copy of the channels now in use
	 */
	public LinkedList getChannels()
	{
		LinkedList list = new LinkedList();
		list.addAll( channels );
		return list;
	}

	/**
	 * closes every channel still open
	 */
	public void closeAll()
	{
		Object[] open;
		synchronized( channels )
		{
			open = channels.toArray();
			channels.removeAllElements();
		}

		for( int i = 0; i < open.length; i++ )
		{
			try
			{
				( (SocketChannel)open[ i ] ).close();
			}
			catch( Exception exception )
			{
			}
		}
	}
}
