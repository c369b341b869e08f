/*
 * Accepts an AppID when the database has a proxy for it.
 */
package org.dvb.application;

/**
 * Accepts the applications of the current service (title): those in the database, which holds
 * only the applications of the running title and those that outlived the titles before it.
 */
public class CurrentServiceFilter extends AppsDatabaseFilter
{
	public CurrentServiceFilter()
	{
	}

	public boolean accept(AppID appid)
	{
		// A null proxy means the application is not in the database.
		return AppsDatabase.getAppsDatabase().getAppProxy(appid) != null;
	}
}
