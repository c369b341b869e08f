/*
 * Accepts an application only when it has a proxy and its state is PAUSED or STARTED.
 */
package org.dvb.application;

/**
 * Accepts the applications that are running: loaded and not ended (every state but NOT_LOADED
 * and DESTROYED).
 */
public class RunningApplicationsFilter extends AppsDatabaseFilter
{
	public RunningApplicationsFilter()
	{
	}

	public boolean accept(AppID appid)
	{
		AppProxy proxy = AppsDatabase.getAppsDatabase().getAppProxy(appid);
		// Unknown applications are rejected.
		if (proxy == null)
		{
			return false;
		}
		int state = proxy.getState();
		// Rejecting NOT_LOADED and DESTROYED leaves PAUSED and STARTED.
		return state != AppProxy.NOT_LOADED && state != AppProxy.DESTROYED;
	}
}
