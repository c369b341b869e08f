/*
 * Keeps one JarInfo per JAR file id in a static map and makes them on demand. Titles mount their
 * JARs through it, and the list of running applications decides which JARs stay mounted.
 */
package com.philips.bluray.io.dsmcc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dvb.application.AppID;

/**
 * The JARs of the disc, by JAR file id.
 */
public class JarInfoManager
{
	private static final Map jarInfos = new HashMap();

	private JarInfoManager()
	{
	}

	/**
	 * @return the JarInfo of the JAR file id; a JAR that was never made mountable is not mounted
	 */
	public static synchronized JarInfo getJarInfo(int jarFileId)
	{
		Integer key = Integer.valueOf(jarFileId);
		JarInfo info = (JarInfo) jarInfos.get(key);
		if (info == null)
		{
			info = new JarInfo(jarFileId);
			jarInfos.put(key, info);
		}
		return info;
	}

	/**
	 * Mounts the JARs of the title, each with the applications it is the base JAR of.
	 */
	public static void setMountableJars(JarMountInfo[] jars)
	{
		// A JAR that is already mounted keeps its files and only takes the new application list.
		for (int i = 0; i < jars.length; i++)
		{
			JarInfo info = getJarInfo(jars[i].getJarId());
			info.setApps(jars[i].getApps());
			info.mount();
		}
	}

	/**
	 * Unmounts the JARs that are the base JAR of none of the running applications.
	 */
	public static synchronized void unmountUnusedJars(AppID[] runningApps)
	{
		// Membership uses AppID equality, so a mounted JAR with no application list is always
		// unmounted here.
		List running = Arrays.asList(runningApps);
		for (Iterator it = jarInfos.values().iterator(); it.hasNext();)
		{
			JarInfo info = (JarInfo) it.next();
			if (info.isMounted() && !info.isUsedBy(running))
			{
				info.unmount();
			}
		}
	}

	/**
	 * Unmounts and forgets every JAR, as when the disc is gone.
	 */
	public static synchronized void flush()
	{
		for (Iterator it = jarInfos.values().iterator(); it.hasNext();)
		{
			((JarInfo) it.next()).unmount();
		}
		// The map is cleared after unmounting, so later lookups make fresh, unmounted objects.
		jarInfos.clear();
	}
}
