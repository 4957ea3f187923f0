/*
 * Stand-in for com.tibco.tibjms.admin.QueueInfo (TIBCO EMS admin API, served by no registry):
 * the queue that TibjmsAdmin.createQueue makes.
 */
package com.tibco.tibjms.admin;

public class QueueInfo
{
	final String name;

	public QueueInfo( String name )
	{
		this.name = name;
	}
}
