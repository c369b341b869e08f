/*
 * Holds the list of entries that BDJObject.readAppCacheInfo builds, unchanged; getListOfEntries
 * returns that same list object rather than a copy.
 */
package com.philips.bluray.application.bdjo;

import java.util.List;

/**
 * The app cache info of a BDJO: the JAR files and directories of BDMV/JAR the title loads.
 */
public class AppCacheInfo
{
	private final List entries;

	AppCacheInfo(List entries)
	{
		this.entries = entries;
	}

	/**
	 * @return the AppCacheInfoEntry objects, in the order of the file
	 */
	public List getListOfEntries()
	{
		return entries;
	}
}
