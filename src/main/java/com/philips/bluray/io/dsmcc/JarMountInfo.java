/*
 * A pair of a JAR file id and the list of AppIDs that setMountableJars stores into the matching
 * JarInfo; the list is held as given.
 */
package com.philips.bluray.io.dsmcc;

import java.util.ArrayList;

/**
 * A JAR that may be mounted, with the AppIDs of the applications whose base JAR it is.
 */
public class JarMountInfo
{
	private final Integer jarId;

	private final ArrayList apps;

	public JarMountInfo(Integer jarId, ArrayList apps)
	{
		this.jarId = jarId;
		this.apps = apps;
	}

	int getJarId()
	{
		return jarId.intValue();
	}

	ArrayList getApps()
	{
		return apps;
	}
}
