/*
 * Keeps one process-wide list of NetEvent records and a listener array in static state guarded by
 * the class lock. Callers add events, look them up by endpoint through NetEvent.matches (so a
 * host-wide event answers for every port on that host), and remove them singly, by endpoint or all
 * at once, with each change reported to the listeners while the lock is held. A reaper scheduled
 * at class load calls reap to drop stale events.
 */
package electric.net.event;

import electric.glue.IGLUEContextConstants;
import electric.util.Context;
import electric.util.XURL;
import electric.util.array.ArrayUtil;
import electric.util.thread.Tasks;

import java.util.Enumeration;
import java.util.Vector;

/**
 * 
 * The NetLog provides a simple mechanism for logging net events (Exceptions).
 * 
 * 
 */

public final class NetLog implements IGLUEContextConstants, INetEventConstants
{
	/**
	 * All three periods are milliseconds read once at class load; the defaults give a 60 s reap
	 * cycle, 300 s expiry and 60 s retry wait.
	 */
	private static long reapCycle;
	private static long expiryPeriod;
	private static long retryPeriod;
	
	private static Vector events = new Vector();
	private static INetEventListener[] listeners = new INetEventListener[ 0 ];
	
	static
	{
		reapCycle = Context.application().getIntProperty( "netEventReaperCycle", 60000 );
		expiryPeriod = Context.application().getIntProperty( "netEventReaperExpiryPeriod", 300000 );
		retryPeriod = Context.application().getIntProperty( "netEventRetryPeriod", 60000 );
		
		NetEventReaper reaper = new NetEventReaper();
		// Hands the reaper to the shared task runner with reapCycle given as both timing
		// arguments.
		Tasks.getShared().runAfter( reaper, reapCycle, "net event reaper", reapCycle, false );
	}
	
	public static long getRetryPeriod()
	{
		return retryPeriod;
	}
	
	public static synchronized void addListener( INetEventListener listener )
	{
		listeners = (INetEventListener[])ArrayUtil.addElement( listeners, listener );
	}
	
	public static synchronized void removeListener( INetEventListener listener )
	{
		listeners = (INetEventListener[])ArrayUtil.removeElement( listeners, listener );
	}
	
	public static synchronized void addEvent( NetEvent event )
	{
		events.addElement( event );
		
		for( int i=0; i<listeners.length; i++ )
		{
			// Listeners run inside the class lock, so a slow listener delays every other
			// synchronized NetLog call.
			listeners[ i ].addedEvent( event );
		}
	}
	
	/**
	 * Reads under the class lock, so a concurrent add or remove cannot shift elements while
	 * scanning.
	 */
	public static synchronized Enumeration getEvents( XURL endpoint )
	{
		Vector vector = new Vector();
		
		for( int i=0; i<events.size(); i++ )
		{
			NetEvent event = (NetEvent)events.elementAt( i );
			
			if( event.matches( endpoint ) )
			{
				vector.addElement( event );
			}
		}
		
		return vector.elements();
	}
	
	public static synchronized NetEvent getEvent( XURL endpoint )
	{
		for( int i=0; i<events.size(); i++ )
		{
			NetEvent event = (NetEvent)events.elementAt( i );
			
			if( event.matches( endpoint ) )
			{
				return event;
			}
		}
		
		return null;
	}
	
	public static boolean hasEvents( XURL endpoint )
	{
		return getEvent( endpoint ) != null;
	}

	public static synchronized void removeEvents( XURL endpoint )
	{
		// The index advances only when nothing is removed, because removeElementAt shifts the next
		// element into slot i.
		for( int i=0; i<events.size(); )
		{
			NetEvent event = (NetEvent)events.elementAt( i );
			
			if( event.matches( endpoint ) )
			{
				events.removeElementAt( i );
				
				for( int j=0; j<listeners.length; j++ )
				{
					listeners[ j ].removedEvent( event );
				}
			}
			else
			{
				i++;
			}
		}
	}
	
	public static synchronized void removeEvent( NetEvent event )
	{
		// Listeners hear of a removal only if the event was still present, so dismissing the same
		// event twice notifies once.
		boolean removed = events.removeElement( event );
		
		if( removed )
		{
			for( int i=0; i<listeners.length; i++ )
			{
				listeners[ i ].removedEvent( event );
			}
		}
	}
	
	public static synchronized void clearEvents()
	{
		events = new Vector();
		
		for( int i=0; i<listeners.length; i++ )
		{
			listeners[ i ].clearedEvents();
		}
	}
	
	/**
	 * Gathers expired events first and removes them afterwards through removeEvent, so listeners
	 * are told. Example: with the default 300000 ms expiry, an event stamped at 1000 expires once
	 * the time passes 301000.
	 */
	static void reap()
	{		
		long currentTime = System.currentTimeMillis();
		Vector expiredEvents = new Vector();
		
		synchronized( events )
		{
			Enumeration en = events.elements();
			while( en.hasMoreElements() )
			{
				NetEvent event = (NetEvent)en.nextElement();
			
				if( currentTime - event.getTime() > expiryPeriod )
				{
					expiredEvents.addElement( event );
				}
			}
		}
		
		Enumeration en = expiredEvents.elements();
		while( en.hasMoreElements() )
		{
			NetLog.removeEvent( (NetEvent)en.nextElement() );
		}
	}
}
