/*
 * Finds the application a call comes from by looking at the calling thread's context class loader,
 * and gets the id of the disc in the player from the disc manager.
 */
package com.philips.bluray.application.util;

import org.bluray.ti.DiscManager;
import org.dvb.application.AppID;

import com.philips.bluray.security.BDJClassLoader;
import com.philips.bluray.ti.DiscManagerImpl;

/**
 * Tells the platform which application a call comes from, and the disc it runs from.
 */
public class AppInfo
{
	private static final AppInfo instance = new AppInfo();

	private AppInfo()
	{
	}

	public static AppInfo getInstance()
	{
		return instance;
	}

	/**
	 * @return the AppID of the application that owns the calling thread (the application whose
	 *         class loader is the thread's context class loader), or null on a platform thread
	 */
	public static AppID getAppId()
	{
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// Application threads carry their class loader as context loader, so any other loader
		// means a platform thread.
		if (loader instanceof BDJClassLoader)
		{
			return ((BDJClassLoader) loader).getCtx().getAppId();
		}
		return null;
	}

	/**
	 * @return the id of the disc in the player, 32 hex digits; null when there is no disc
	 */
	public String getLastDisc()
	{
		return ((DiscManagerImpl) DiscManager.getDiscManager()).getCurrentDiscId();
	}

	/**
	 * @return the disc id without its leading zeros
	 */
	public String getLastDiscExLeadZeros()
	{
		String disc = getLastDisc();
		int i = 0;
		// Stops one character short of the end, so an all-zero id keeps one digit: "000" gives "0"
		// and "00a1" gives "a1".
		while (i < disc.length() - 1 && disc.charAt(i) == '0')
		{
			i++;
		}
		return disc.substring(i);
	}
}
