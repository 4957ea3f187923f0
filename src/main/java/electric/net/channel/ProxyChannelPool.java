package electric.net.channel;

import electric.util.XURL;
import electric.util.array.ArrayUtil;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * ProxyChannelPool caches channels ( persistent connections ) per endpoint
 */
public final class ProxyChannelPool implements IChannelPool 
{    
    
    private static int 
        DEFAULT_MAX_CACHE_SIZE = 5;
    
    private Hashtable 
        cache = new Hashtable();

    private boolean
        reverse = false;
    
    /**
     * In reverse mode get blocks until a channel is returned instead of returning null.
     */
    public ProxyChannelPool( boolean reverse ) {
        this.reverse = reverse;
    }
    
    /**
     * Returns a channel to the xurl endpoint.  This will first check the cache to determine if
     * there is a previously opened channel.  If there is not one in the cache then a null is 
     * returned, or in reverse mode it waits until a channel is put back.
     * 
     * @param xurl the endpoint
     *
     * @return a previously cached channel, or null.
     */
    public synchronized IChannel get( XURL xurl ) throws IOException {
        
        HostCache channels = (HostCache)cache.get( xurl );
        
        if ( channels == null ){ // create a new cache and place it into the cache using xurl as key
            // Each endpoint gets its own HostCache, limited by the default size at the time of
            // creation.
            channels = new HostCache( this, DEFAULT_MAX_CACHE_SIZE );
            cache.put( xurl, channels );
        }
        
        // In reverse mode this call can wait inside the pool lock; HostCache.wait releases that
        // lock so put can proceed. A null in reverse mode means the HostCache was removed while
        // waiting, so the endpoint is looked up again.
        IChannel channel = channels.get();
        return ( channel == null && reverse ) ? get( xurl ) : channel;
    }
        
    /**
     * Returns a reference to cached IChannel
     * 
     * @param xurl the endpoint
     *
     * @return the channel cached for a given endpoint
     */
    public synchronized IChannel peek( XURL xurl ) {
        HostCache channels = (HostCache)cache.get( xurl );
        return channels == null ? null : channels.peek();
    }
    
    /**
     * Puts an open channel to the endpoint in cache.
     * 
     * @param xurl the endpoint
     * @param channel the open channel to the endpoint
     */
    public synchronized void put( XURL xurl, IChannel channel ) {
        HostCache channels = (HostCache)cache.get( xurl );
        
        if ( channels == null ){
            channels = new HostCache( this, DEFAULT_MAX_CACHE_SIZE );
            cache.put( xurl, channels );
        }
        
        channels.put( channel );
    }

    /**
     * Closes all cached connections to an endpoint
     */
    public synchronized void flush( XURL xurl ) {
        HostCache channels = (HostCache)cache.remove( xurl );
        if ( channels != null ){
            channels.close();
        }
    }

    /**
     * Flushes the channel cache
     */
    public synchronized void shutdown(){
        Enumeration cacheEnum = cache.elements();
        while( cacheEnum.hasMoreElements()){
            ((HostCache)cacheEnum.nextElement()).close();
        }
        cache.clear();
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
     * Looking up an unknown endpoint creates an empty cache for it as a side effect.
     */
    public synchronized int getMaxCacheSize( XURL xurl ){
        HostCache channels = (HostCache)cache.get( xurl );

        if ( channels == null ){ // create a new cache and place it into the cache using xurl as key
            channels = new HostCache( this, DEFAULT_MAX_CACHE_SIZE );
            cache.put( xurl, channels );
        }

        return channels.getMaxCacheSize();
    }
    
    public synchronized int getCacheSize( XURL xurl ){
        HostCache channels = (HostCache)cache.get( xurl );
        
        if ( channels == null ){ // create a new cache and place it into the cache using xurl as key
            channels = new HostCache( this, DEFAULT_MAX_CACHE_SIZE );
            cache.put( xurl, channels );
        }
        
        return channels.getCacheSize();
    }

    /**
     * set the max cache size for an endpoint
     */
    public synchronized void setMaxCacheSize( XURL xurl, int max ){
        HostCache channels = (HostCache)cache.get( xurl );

        if ( channels == null ){ // create a new cache and place it into the cache using xurl as key
            channels = new HostCache( this, DEFAULT_MAX_CACHE_SIZE );
            cache.put( xurl, channels );
        }

        channels.setMaxCacheSize( max );
    }

    
// interface methods
    
    /**
     * Interface method that is not implemented.
     */
    public int getMaxCacheSize(){
        return -1;
    }
    
    /**
     * Interface method that is not implemented.
     */
    public int getCacheSize(){
        return -1;
    }
    
    /**
     * Interface method that is not implemented.
     */
    public void setMaxCacheSize( int max ){}

    /**
     * Returns a list of cached hosts
     */
    public synchronized XURL[] getHosts(){
        XURL[] xurls = new XURL[0];
        Enumeration cacheEnum = cache.keys(); 
        while ( cacheEnum.hasMoreElements() ){
            xurls = (XURL[])ArrayUtil.addElement( xurls, cacheEnum.nextElement() );
        }
        return xurls;
    }
    
 
//INNER CLASS
    
    class HostCache { 

        IChannelPool
            pool = null;

        int
            maxCacheSize = 0;

        int
            size = 0;
        
        CachedChannel[] 
            channels = new CachedChannel[0];
        
        public HostCache( IChannelPool pool, int maxCacheSize ){
            this.maxCacheSize = maxCacheSize;
            this.pool = pool;
        }
        
        public void put( IChannel channel ){
            synchronized( pool ){
                // Makes room so the cache holds no more than maxCacheSize channels.
                while (  size >= maxCacheSize && size > 0 ){
                    flushOldest();
                }
                CachedChannel cachedChannel = new CachedChannel( channel, System.currentTimeMillis() );
                channels = (CachedChannel[])ArrayUtil.addElement( channels, cachedChannel );
                size++;
                // Wakes threads blocked in get in reverse mode.
                pool.notifyAll();
            }
        }
        
        public IChannel get() throws IOException {
            CachedChannel cachedChannel = null;
            
            synchronized( pool ){  
                // A loop, not an if, because another waiting thread may take the channel first
                // after notifyAll.
                while( channels.length == 0 ){ // if the cache is empty then wait on the pool
                    if ( !reverse ){
                        return null;
                    } else {
                        try {
                            pool.wait(); // wait for another thread to put a connection back in the pool
                        } catch ( InterruptedException e ){
                            Thread.currentThread().interrupt();
                            throw new InterruptedIOException( "interrupted while waiting for a channel" );
                        }
                        if ( !cache.containsValue( this ) ){
                            return null;
                        }
                    }
                }
            
                // Channels are handed out oldest first.
                cachedChannel = channels[ 0 ];
                remove(0);
            }

            return cachedChannel.channel;
        }
        
        public void remove( int index ){
            channels = (CachedChannel[])ArrayUtil.removeElementAt( channels, index );
            size--;
        }

        public IChannel peek(){
            if ( channels.length > 0 ){
                return channels[0].channel;
            }
            return null;
        }

        /**
         * Closes every channel and resets the count; the HostCache remains usable afterwards.
         */
        public void close(){
            for ( int i=0; i<channels.length; i++ ){
                try {
                    channels[ i ].channel.close();
                } catch ( IOException e ){}
            }
            channels = new CachedChannel[0];
            size = 0;
        }

         /**
         * Flushes the oldest cached connection
         */
        public void flushOldest() { 
            int index = 0;
            for( int i=0; i<channels.length; i++ ){
                // Picks the earliest cachedTime; ties keep the lower index.
                if (( channels[i].cachedTime < channels[ index ].cachedTime )){
                    index = i;
                }
            }

            try {
                channels[ index ].channel.close();
            } catch ( IOException e ){}

            remove( index );
        }

        public int getCacheSize(){
            return size;
        }

        public int getMaxCacheSize(){
            return maxCacheSize;
        }

        public void setMaxCacheSize( int maxCacheSize ){
            this.maxCacheSize = maxCacheSize;
        }
    }
}
