/*
 * Stand-in for com.tibco.tibjms.admin.TibjmsAdminNameExistsException (TIBCO EMS admin API, served
 * by no registry): the queue or name to create exists already.
 */
package com.tibco.tibjms.admin;

public class TibjmsAdminNameExistsException extends TibjmsAdminException
{
	public TibjmsAdminNameExistsException( String reason )
	{
		super( reason );
	}
}
