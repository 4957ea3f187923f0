/*
 * Contract for caches of open channels keyed by endpoint. In the implementations shown, get
 * removes a cached channel and peek leaves it in place. put caches a channel, and flush and
 * shutdown close channels.
 */
package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;

/**
 * IChannelPool defines the methods required of a channelpool
 */
public interface IChannelPool {

    public IChannel get( XURL xurl ) throws IOException ;

    public IChannel peek( XURL xurl );

    public void put( XURL xurl, IChannel channel );

    public void flush( XURL xurl );

    public void shutdown();

    public int getDefaultMaxCacheSize();
    
    public void setDefaultMaxCacheSize( int defaultMaxCacheSize );

    public int getMaxCacheSize();

    public int getCacheSize();

    public void setMaxCacheSize( int max );

    public XURL[] getHosts();
}
