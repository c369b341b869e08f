/*
 * Lazily created singleton for the applications database. The first call to getAppsDatabase loads
 * the platform's implementation class by name and builds it through its no-argument constructor.
 * Every later call returns that same object. Filters call back into the database to decide which
 * AppIDs to accept.
 */
package org.dvb.application;

import java.util.Enumeration;

/**
 * The applications that the platform knows of; the platform's implementation is
 * com.philips.bluray.application.lifecycle.AppsDatabaseImpl.
 */
public abstract class AppsDatabase
{
	/**
	 * Stays null until the first successful getAppsDatabase call.
	 */
	private static AppsDatabase instance = null;

	protected AppsDatabase()
	{
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot create two instances.
	 */
	public static synchronized AppsDatabase getAppsDatabase()
	{
		if (instance == null)
		{
			try
			{
				// Loaded by reflection, so this abstract class does not depend on the
				// implementation at compile time.
				instance = (AppsDatabase) Class.forName("com.philips.bluray.application.lifecycle.AppsDatabaseImpl")
					.getDeclaredConstructor().newInstance();
			}
			catch (ReflectiveOperationException e)
			{
				// A missing class or a failing constructor is turned into an unchecked exception.
				// The field stays null, so the next call tries again.
				throw new IllegalStateException("No applications database: " + e);
			}
		}
		return instance;
	}

	/**
	 * @return the proxy of the application, or null when it is not in the database
	 */
	public abstract AppProxy getAppProxy(AppID id);

	/**
	 * @return the attributes of the application, or null when it is not in the database
	 */
	public abstract AppAttributes getAppAttributes(AppID id);

	/**
	 * @return the AppIDs of the applications the filter accepts
	 */
	public abstract Enumeration getAppIDs(AppsDatabaseFilter filter);
}
