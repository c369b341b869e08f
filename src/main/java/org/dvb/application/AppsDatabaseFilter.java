/*
 * Predicate over AppIDs used by AppsDatabase.getAppIDs.
 */
package org.dvb.application;

/**
 * Selects applications of the database.
 */
public abstract class AppsDatabaseFilter
{
	public AppsDatabaseFilter()
	{
	}

	public abstract boolean accept(AppID appid);
}
