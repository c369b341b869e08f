/*
 * Immutable value for one app cache entry that BDJObject.readAppCacheInfo builds from the type
 * byte, the 5 character name and the 3 character language code. The getters return the fields
 * exactly as read, and nothing here checks their ranges.
 */
package com.philips.bluray.application.bdjo;

/**
 * An entry of the app cache info: a JAR file or a directory of BDMV/JAR.
 */
public class AppCacheInfoEntry
{
	private final int entryType;

	private final String refToName;

	private final String languageCode;

	AppCacheInfoEntry(int entryType, String refToName, String languageCode)
	{
		this.entryType = entryType;
		this.refToName = refToName;
		this.languageCode = languageCode;
	}

	/**
	 * @return 1 for a JAR file, 2 for a directory
	 */
	public int getEntryType()
	{
		return entryType;
	}

	/**
	 * @return the five digit name of the JAR file or directory
	 */
	public String getRefToName()
	{
		return refToName;
	}

	/**
	 * @return the three character language code of the entry
	 */
	public String getLanguageCode()
	{
		return languageCode;
	}
}
