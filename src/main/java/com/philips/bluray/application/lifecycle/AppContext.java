/*
 * Pairs an application's AppID with the base directory of its classes; both are fixed at
 * construction.
 */
package com.philips.bluray.application.lifecycle;

import org.dvb.application.AppID;

/**
 * The context of one application: its AppID and the base directory of its classes.
 */
public class AppContext
{
	private final AppID appID;

	private final String baseDirectory;

	public AppContext(AppID appID, String baseDirectory)
	{
		this.appID = appID;
		this.baseDirectory = baseDirectory;
	}

	/**
	 * @return the application's AppID, the same object on every call
	 */
	public AppID getAppId()
	{
		return appID;
	}

	public String toString()
	{
		// Only toString reads the base directory.
		return "AppContext[" + appID + ", " + baseDirectory + "]";
	}
}
