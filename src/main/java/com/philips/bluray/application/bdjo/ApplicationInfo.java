/*
 * Pairs an application's control code, type and ids from the application management table with its
 * parsed descriptor. isSupported looks only at the type and the control code, so the descriptor's
 * tag and profiles have to be checked on their own.
 */
package com.philips.bluray.application.bdjo;

/**
 * An application of the application management table.
 */
public class ApplicationInfo
{
	private final int applicationControlCode;

	/**
	 * The top four bits of the type byte, as read by BDJObject.readApplications.
	 */
	private final int applicationType;

	/**
	 * Read with readInt, so it is signed: an id with its top bit set comes out negative.
	 */
	private final int organizationId;

	private final int applicationId;

	private final ApplicationDescriptor descriptor;

	ApplicationInfo(int applicationControlCode, int applicationType, int organizationId, int applicationId,
		ApplicationDescriptor descriptor)
	{
		this.applicationControlCode = applicationControlCode;
		this.applicationType = applicationType;
		this.organizationId = organizationId;
		this.applicationId = applicationId;
		this.descriptor = descriptor;
	}

	/**
	 * @return whether the platform runs the application: a BD-J application (type 1) that is
	 *         started with the title or may be started (control code 1 or 2)
	 */
	public boolean isSupported()
	{
		return applicationType == 1 && (applicationControlCode == 1 || applicationControlCode == 2);
	}

	/**
	 * @return 1 AUTOSTART, 2 PRESENT
	 */
	public int getApplicationControlCode()
	{
		return applicationControlCode;
	}

	public int getOrganizationId()
	{
		return organizationId;
	}

	public int getApplicationId()
	{
		return applicationId;
	}

	public ApplicationDescriptor getAppDescriptor()
	{
		return descriptor;
	}
}
