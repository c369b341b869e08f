/*
 * Wraps the Vector of ApplicationInfo objects that BDJObject.readApplications builds and returns
 * that same Vector. Unsupported applications are kept, so callers must filter them.
 */
package com.philips.bluray.application.bdjo;

import java.util.Vector;

/**
 * The application management table of a BDJO: the title's applications.
 */
public class ApplicationManagementTable
{
	private final Vector applications;

	ApplicationManagementTable(Vector applications)
	{
		this.applications = applications;
	}

	/**
	 * @return the ApplicationInfo objects, in the order of the file
	 */
	public Vector getListOfApplications()
	{
		return applications;
	}
}
