package electric.net.channel;

/**
 * a channel kept open in a pool, with the time it was put there
 */
public final class CachedChannel
{
	public IChannel channel;
	public long cachedTime;

	public CachedChannel( IChannel channel, long cachedTime )
	{
		this.channel = channel;
		this.cachedTime = cachedTime;
	}
}
