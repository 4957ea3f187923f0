/*
 * Stand-in for com.tibco.tibjms.admin.ConnectionFactoryInfo (TIBCO EMS admin API, served by no
 * registry): a connection factory for the server at the url, which here is the in-VM ActiveMQ
 * broker named by the url's host. The client id, type and SSL parameters are not needed there.
 */
package com.tibco.tibjms.admin;

import java.net.URI;
import java.util.Map;

import org.apache.activemq.ActiveMQConnectionFactory;

public class ConnectionFactoryInfo
{
	final String host;

	public ConnectionFactoryInfo( String url, String clientId, int type, Map ssl )
	{
		host = URI.create( url ).getHost();
	}

	ActiveMQConnectionFactory newFactory()
	{
		return new ActiveMQConnectionFactory( "vm://" + host + "?broker.persistent=false&broker.useJmx=false" );
	}
}
