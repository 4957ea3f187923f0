package electric.util.jms;

import electric.util.io.Streams;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.jms.BytesMessage;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
* Encapsulates static jndi lookups for Queues and ConnectionFactories.
**/

public final class JMSUtil
{
    /**
     * One context shared by all callers; it is created with the properties of the first lookup,
     * and later props are ignored.
     */
    private static InitialContext
        jndiContext = null;

    public static QueueConnectionFactory
        lookupQConnFactory( String jndiref, Hashtable props )
    throws NamingException
    {
        return (QueueConnectionFactory)jndiLookup( jndiref, props );
    }

    public static Queue
        lookupQ( String jndiref, Hashtable props )
    throws NamingException
    {
        return (Queue)jndiLookup( jndiref, props );
    }

    public static synchronized Object jndiLookup( String jndiRef, Hashtable props )
    throws NamingException
    {
        // The null check and creation are synchronized with cleanup, so only one context is
        // created at a time.
        if( jndiContext == null )
        {
            if( props == null )
                jndiContext = new InitialContext();
            else
                jndiContext = new InitialContext( props );
        }

        // lookups on the shared context are serialized
        synchronized( jndiContext )
        {
            return jndiContext.lookup( jndiRef );
        }
    }

/**
*	Reads in the bytes of a BytesMessage
*/
	public static byte[] getMessageBytes( BytesMessage msg ) throws IOException
	{
		return Streams.readFully( new MessageInputStream( msg ) );
	}

/**
*	Merges the properties from one Hashtable into another.
**/
    public static void mergeProps( Hashtable from, Hashtable to )
	{
		// A null source is a no-op; a null target throws when the source has entries. Existing
		// keys in the target are overwritten.
		if ( from == null)
			return;

		for ( Enumeration e = from.keys(); e.hasMoreElements(); ) {
			Object	name = e.nextElement();
			to.put( name, from.get( name ) );
		}
    }

	public static synchronized void
		cleanup()
	throws NamingException
	{
		if( jndiContext != null )
		{
            // Clearing the field lets the next lookup build a fresh context, possibly with
            // different properties.
            synchronized( jndiContext )
			{
				jndiContext.close();
				jndiContext = null;
			}
		}
	}
}
