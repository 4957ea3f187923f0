package electric.net.channel;

import electric.util.XURL;
import electric.util.array.ArrayUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ChannelPool caches channels ( persistent connections )
 */
public final class ChannelPool implements IChannelPool 
{    
    /**
     * Static, so setDefaultMaxCacheSize changes the default for all pools created afterwards.
     */
    private static int 
        DEFAULT_MAX_CACHE_SIZE = 5;
      
    /**
     * Number of cached channels across all endpoints; put, remove and close must keep it in step
     * with the cache contents.
     */
    private int
        size = 0;

    private Hashtable 
        cache = new Hashtable();
    
    private int
        maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
    
    
    public ChannelPool() {
        maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
    }
    
    public ChannelPool( int maxCacheSize ) {
        this.maxCacheSize = maxCacheSize;
    }
    
    /**
     * Returns a channel to the xurl endpoint.  This will first check the cache to determine if
     * there is a previously opened channel.  If there is not one in the cache then a null is 
     * returned.
     * 
     * @param xurl the endpoint
     *
     * @return a previously cached channel, or null.
     */
    public synchronized IChannel get( XURL xurl ) throws IOException {
        
        // Each endpoint maps to an array of channels, oldest first, because put appends new
        // channels.
        CachedChannel[] channels = (CachedChannel[])cache.get( xurl );
        
        if ( channels == null ){
            return null;
        }
        
        CachedChannel cachedChannel = channels[ 0 ];
        int keepAliveTimeout = cachedChannel.channel.getKeepAliveTimeout();
        long start = cachedChannel.cachedTime;
        long end = System.currentTimeMillis();
        
        // A channel still within its keep-alive timeout (in seconds) is taken out of the cache and
        // handed to the caller.
        if ( (end - start)/1000 <= keepAliveTimeout ){
            remove( xurl, channels, 0 );
            return cachedChannel.channel;
        } 
        
        // An expired channel is closed and dropped, and the next one is tried
        // recursively until one is valid or none remain.
        try {
            cachedChannel.channel.close();
        } catch ( IOException e ){}
        remove( xurl, channels, 0 );
        return get( xurl );
    }
        
    /**
     * Returns a reference to cached IChannel
     * 
     * @param xurl the endpoint
     *
     * @return the channel cached for a given endpoint
     */
    public synchronized IChannel peek( XURL xurl ) {
        CachedChannel[] channels = (CachedChannel[])cache.get( xurl );   
        return channels == null ? null : channels[ 0 ].channel;
    }
    
    /**
     * Puts an open channel to the endpoint in cache.
     * 
     * @param xurl the endpoint
     * @param channel the open channel to the endpoint
     */
    public synchronized void put( XURL xurl, IChannel channel ) {
        // Makes room before adding; the loop stops once the cache is empty, since flushOldest
        // needs an entry.
        while( size > 0 && size >= maxCacheSize ){
            flushOldest();
        }
        
        CachedChannel[] channels = (CachedChannel[])cache.get( xurl );
        CachedChannel cachedChannel = new CachedChannel( channel, System.currentTimeMillis() );

        if ( channels == null ) {
            cache.put( xurl, new CachedChannel[]{ cachedChannel });
        } else {
            cache.put( xurl, ArrayUtil.addElement( channels, cachedChannel ) );
        }
        size++;
    }

    private void remove( XURL xurl, CachedChannel[] channels, int index ){
        // The key is removed when its last channel goes, so get never sees an empty array.
        if ( channels.length == 1 ){
            cache.remove( xurl );
        } else {
            cache.put( xurl, ArrayUtil.removeElementAt( channels, index ) );
        }
        size--;
    }

    /**
     * Closes all cached connections to an endpoint
     */
    public synchronized void flush( XURL xurl ) {
        // Flushing closes the channels and lowers size through close.
        CachedChannel[] channels = (CachedChannel[])cache.remove( xurl );
        if ( channels != null ){
            close( channels );
        }
    }

    /**
     * Flushes the oldest cached connection
     */
    private void flushOldest() { 
        XURL channelXURL = null;
        CachedChannel[] channels = null;
        int index = 0;
        
        Enumeration en = cache.keys();
        while( en.hasMoreElements()){
            XURL xurl = (XURL)en.nextElement();  
            CachedChannel[] array = (CachedChannel[])cache.get( xurl );
            for( int i=0; i<array.length; i++ ){
                // Scans every endpoint for the channel with the earliest cachedTime; the first
                // entry seen seeds the comparison.
                if (( channels == null ) || ( array[i].cachedTime < channels[ index ].cachedTime )){
                    channelXURL = xurl;
                    channels = array;
                    index = i;
                }
            }
        }
        
        try {
            channels[ index ].channel.close();
        } catch ( IOException e ){}

        remove( channelXURL, channels, index );
    }


    /**
     * Flushes the channel cache
     */
    public synchronized void shutdown(){
        Enumeration en = cache.elements();
        while( en.hasMoreElements()){
            close( (CachedChannel[])en.nextElement() );
        }
        // close has already lowered size for every channel, so it returns to 0.
        cache.clear();
    }

    private void close( CachedChannel[] channels ){
        for ( int i=0; i<channels.length; i++ ){
            try {
                channels[ i ].channel.close();
            } catch ( IOException e ){}
            size--;
        }
    }

    /**
     * set the default max cache size
     */
    public void setDefaultMaxCacheSize( int defaultMaxCacheSize ){
        DEFAULT_MAX_CACHE_SIZE = defaultMaxCacheSize;
    }

    /**
     * get the default max cache size
     */
    public int getDefaultMaxCacheSize(){
        return DEFAULT_MAX_CACHE_SIZE;
    }
    
    /**
     * get the max cache size 
     */
    public int getMaxCacheSize(){
        return maxCacheSize;
    }
    
    /**
     * get the cache size 
     */
    public int getCacheSize(){
        return size;
    }
    
    /**
     * set the max cache size ( if new size < current size then flush cache until new size = current size )
     */
    public synchronized void setMaxCacheSize( int max ){
        // Shrinking the maximum closes the oldest channels until the count fits.
        maxCacheSize = max;
        while ( size > maxCacheSize ){
            flushOldest();
        }
    }

    public synchronized XURL[] getHosts(){
        XURL[] xurls = new XURL[0];
        Enumeration en = cache.keys(); 
        while ( en.hasMoreElements() ){
            xurls = (XURL[])ArrayUtil.addElement( xurls, en.nextElement() );
        }
        return xurls;
    }
}
