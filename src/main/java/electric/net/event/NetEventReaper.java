package electric.net.event;

/**
 * removes the expired events from the NetLog
 */
final class NetEventReaper implements Runnable
{
	public void run()
	{
		NetLog.reap();
	}
}
