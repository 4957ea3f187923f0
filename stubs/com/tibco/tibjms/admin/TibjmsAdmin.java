/*
 * Stand-in for com.tibco.tibjms.admin.TibjmsAdmin (TIBCO EMS admin API, served by no registry):
 * administers the in-VM ActiveMQ broker named by the server url's host. Queues are made on that
 * broker; queues and connection factories are bound in the naming that
 * com.tibco.tibjms.naming.TibjmsInitialContextFactory serves.
 */
package com.tibco.tibjms.admin;

import com.tibco.tibjms.naming.TibjmsInitialContextFactory;

import java.util.Map;

import javax.jms.QueueConnection;

import org.apache.activemq.broker.BrokerRegistry;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;

public class TibjmsAdmin
{
	private final String host;
	private final QueueConnection connection;	// keeps the in-VM broker up

	public TibjmsAdmin( String url, String user, String password ) throws TibjmsAdminException
	{
		this( url, user, password, null );
	}

	public TibjmsAdmin( String url, String user, String password, Map ssl ) throws TibjmsAdminException
	{
		ConnectionFactoryInfo info = new ConnectionFactoryInfo( url, null, 1, ssl );
		host = info.host;

		try
		{
			connection = info.newFactory().createQueueConnection( user, password );
		}
		catch( Exception exception )
		{
			throw new TibjmsAdminException( "cannot connect to " + url + ": " + exception );
		}
	}

	public void setAutoSave( boolean autoSave )
	{
		// the broker keeps no configuration file: nothing to save
	}

	public void createQueue( QueueInfo info ) throws TibjmsAdminException
	{
		BrokerService broker = BrokerRegistry.getInstance().lookup( host );
		ActiveMQQueue queue = new ActiveMQQueue( info.name );

		if( broker == null )
			throw new TibjmsAdminException( "server " + host + " is down" );

		if( broker.getRegionBroker().getDestinationMap().containsKey( queue ) )
			throw new TibjmsAdminNameExistsException( "queue " + info.name + " exists" );

		try
		{
			broker.getDestination( queue );
		}
		catch( Exception exception )
		{
			throw new TibjmsAdminException( "cannot create queue " + info.name + ": " + exception );
		}
	}

	public void bindQueue( String jndiName, String queueName ) throws TibjmsAdminException
	{
		bind( jndiName, new ActiveMQQueue( queueName ) );
	}

	public void createConnectionFactory( String jndiName, ConnectionFactoryInfo info ) throws TibjmsAdminException
	{
		bind( jndiName, info.newFactory() );
	}

	public void close() throws TibjmsAdminException
	{
		try
		{
			connection.close();
		}
		catch( Exception exception )
		{
			throw new TibjmsAdminException( "cannot close the connection to " + host + ": " + exception );
		}
	}

	private void bind( String name, Object object ) throws TibjmsAdminNameExistsException
	{
		if( TibjmsInitialContextFactory.BINDINGS.putIfAbsent( name, object ) != null )
			throw new TibjmsAdminNameExistsException( "name " + name + " is bound" );
	}
}
