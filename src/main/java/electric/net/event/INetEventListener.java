package electric.net.event;

/**
 * is told when net events are added to or removed from the NetLog
 */
public interface INetEventListener
{
	void addedEvent( NetEvent event );

	void removedEvent( NetEvent event );

	void clearedEvents();
}
