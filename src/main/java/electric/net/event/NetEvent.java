package electric.net.event;

import electric.util.XURL;

import java.io.IOException;

/**
 * This class represents a network event.
 * 
 */

public final class NetEvent implements INetEventConstants
{
	private XURL		 endpoint;		
	private Exception exception;
	
	private byte			 type;
	private long 		 time;
	private int			 occurrences;
	
	public NetEvent( XURL endpoint, Exception exception )
	{
		this.endpoint = endpoint;
		this.exception = exception;
		
		// The type is fixed here from the exception and never recomputed, so matches() keeps one
		// scope for the life of the event.
		type = getType();
		
		time = System.currentTimeMillis();
		occurrences = 1;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( "NetEvent( " );
		buffer.append( "endpoint=" );
		buffer.append( endpoint );
		buffer.append( ", exception=" );
		buffer.append( exception );
		buffer.append( ", time=" );
		buffer.append( time );
		buffer.append( " )" );
		
		return buffer.toString();
	}
	
	/**
	 * Return the XURL of the broken endpoint.
	 */
	
	public XURL getEndpoint()
	{
		return endpoint;
	}
	
	/**
	 * Return the exception associated with broken end point.
	 */
	
	public Exception getException()
	{
		return exception;
	}
	
	/**
	 * Return the time (as long) at which this event occurred.
	 */
	
	public long getTime()
	{
		return time;
	}
	
	/**
	 * Return true or false based on the retry period of the net log
	 * and the time when the event occurred.
	 */
	
	public boolean retry()
	{
		// True only once strictly more than the retry period has passed since the last occurrence;
		// reoccurred() resets the clock.
		return System.currentTimeMillis() - time > NetLog.getRetryPeriod();
	}
	
	/**
	 * Remove this net event from the net log.
	 */
	
	public void dismiss()
	{
		NetLog.removeEvent( this );
	}
	
	public void reoccurred()
	{
		occurrences++;
		// Refreshing the time also postpones expiry by the reaper, so a failure that keeps
		// recurring stays logged.
		time = System.currentTimeMillis();
	}
	
	public int getOccurrences()
	{
		return occurrences;
	}
	
	// 1 = host-wide event, 2 = host and port event, 3 = exact endpoint event
	private byte getType()
	{
		if( exception instanceof java.net.NoRouteToHostException )
		{
			return 1;
		}
		if( exception instanceof java.net.UnknownHostException )
		{
			return 1;
		}
		if( exception instanceof java.net.ConnectException )
		{
			return 2;
		}
		if( exception instanceof java.lang.InterruptedException ) 
		{
			return 2;
		}
		
		return 3;
	}
	
	/**
	 * A host-wide event matches any port or path on that host; a host-and-port event matches any
	 * path; otherwise the whole XURL must be equal.
	 */
	public boolean matches( XURL xurl )
	{
		if( type == 1 )
		{
			return endpoint.getHostXURL().equals( xurl.getHostXURL() );
		}
		
		if( type == 2 )
		{
			return endpoint.getHostAndPortXURL().equals( xurl.getHostAndPortXURL() );
		}
		
		return endpoint.equals( xurl ); 
	}
	
	public boolean matches( XURL xurl, Exception exception )
	{
		// Compares exact exception classes, so a subclass of the logged exception does not match.
		return this.exception.getClass().equals( exception.getClass() ) && matches( xurl );
	}
	
	public void rethrow() throws IOException, SecurityException
	{
		if( exception instanceof IOException )
		{
			throw (IOException)exception;
		}
		if( exception instanceof SecurityException )
		{
			throw (SecurityException)exception;
		}
		// Other exception types are wrapped so callers only need to handle IOException and
		// SecurityException.
		throw new IOException( "rethrowing " + exception );
	}
}
