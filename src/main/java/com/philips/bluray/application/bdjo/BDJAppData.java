/*
 * Bundles what the application manager needs to launch one application: its attributes, a class
 * path and initial class, the JAR name and the autostart flag. All values are stored as given, and
 * nothing here checks them.
 */
package com.philips.bluray.application.bdjo;

import com.philips.bluray.application.lifecycle.AppAttributesImpl;

/**
 * An application of a title for the application manager: its attributes and classes.
 */
public class BDJAppData
{
	private final AppAttributesImpl attributes;

	private final String classPath;

	private final String className;

	private final String baseDirectory;

	private final boolean autostart;

	/**
	 * @param classPath the absolute paths of the application's JAR files, ';' separated
	 * @param className the initial class
	 * @param baseDirectory the five digit name of the application's JAR file
	 * @param autostart whether the application starts with the title
	 */
	public BDJAppData(AppAttributesImpl attributes, String classPath, String className, String baseDirectory, boolean autostart)
	{
		this.attributes = attributes;
		this.classPath = classPath;
		this.className = className;
		this.baseDirectory = baseDirectory;
		this.autostart = autostart;
	}

	public AppAttributesImpl getAppAttribute()
	{
		return attributes;
	}

	public String getClassPath()
	{
		return classPath;
	}

	public String getClassName()
	{
		return className;
	}

	public String getBaseDirectory()
	{
		return baseDirectory;
	}

	/**
	 * @return the number of the application's JAR file
	 */
	public int getJarId()
	{
		// Parses the stored name as a decimal int, so "00012" gives 12. Nothing is cached, so on
		// every call a null or non-numeric name makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(baseDirectory);
	}

	public boolean isAutostart()
	{
		return autostart;
	}
}
