/*
 * Stand-in for com.tibco.tibjms.admin.TibjmsAdminException (TIBCO EMS admin API, served by no
 * registry): a failed admin call.
 */
package com.tibco.tibjms.admin;

import javax.jms.JMSException;

public class TibjmsAdminException extends JMSException
{
	public TibjmsAdminException( String reason )
	{
		super( reason );
	}
}
