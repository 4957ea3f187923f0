/*
 * Stand-in for com.tibco.tibjms.naming.TibjmsInitialContextFactory (TIBCO EMS naming, served by
 * no registry): contexts that look names up in the bindings com.tibco.tibjms.admin.TibjmsAdmin
 * makes, as they stand at the lookup.
 */
package com.tibco.tibjms.naming;

import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.activemq.jndi.ReadOnlyContext;

public class TibjmsInitialContextFactory implements InitialContextFactory
{
	/** the server's bindings, made by TibjmsAdmin */
	public static final ConcurrentHashMap BINDINGS = new ConcurrentHashMap();

	public Context getInitialContext( Hashtable environment )
	{
		return new ReadOnlyContext( environment )
		{
			public Object lookup( String name ) throws NamingException
			{
				Object object = BINDINGS.get( name );

				if( object == null )
					throw new NameNotFoundException( name );

				return object;
			}
		};
	}
}
