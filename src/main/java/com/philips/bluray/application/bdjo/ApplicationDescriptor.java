/*
 * Carries one application's descriptor exactly as BDJObject.readDescriptor decoded it. Nothing is
 * validated here: isSupported checks the tag alone. The Vectors are stored and returned as given,
 * so a change made through a getter is seen by every holder. names and languageCodes are filled in
 * step, one code per name, so index i of each belongs to the same name.
 */
package com.philips.bluray.application.bdjo;

import java.util.Vector;

/**
 * The application descriptor of an application: its profiles, priority, binding, visibility,
 * names, icon, classes and parameters.
 */
public class ApplicationDescriptor
{
	private final int descriptorTag;

	private final Vector profiles;

	private final int priority;

	/**
	 * The top two bits of the descriptor's flags byte (flags >> 6), so always 0 to 3.
	 */
	private final int binding;

	/**
	 * Bits 5 and 4 of the flags byte, ((flags >> 4) & 3), so 0 to 3; e.g. flags 0xB0 gives binding
	 * 2 and visibility 3.
	 */
	private final int visibility;

	private final Vector names;

	private final Vector languageCodes;

	private final String iconLocator;

	private final int iconFlags;

	private final String baseDirectory;

	private final String classpathExtension;

	private final String initialClassName;

	private final Vector parameters;

	ApplicationDescriptor(int descriptorTag, Vector profiles, int priority, int binding, int visibility, Vector names,
		Vector languageCodes, String iconLocator, int iconFlags, String baseDirectory, String classpathExtension,
		String initialClassName, Vector parameters)
	{
		this.descriptorTag = descriptorTag;
		this.profiles = profiles;
		this.priority = priority;
		this.binding = binding;
		this.visibility = visibility;
		this.names = names;
		this.languageCodes = languageCodes;
		this.iconLocator = iconLocator;
		this.iconFlags = iconFlags;
		this.baseDirectory = baseDirectory;
		this.classpathExtension = classpathExtension;
		this.initialClassName = initialClassName;
		this.parameters = parameters;
	}

	/**
	 * @return whether this is an application descriptor (tag 0)
	 */
	public boolean isSupported()
	{
		// Any other tag makes the descriptor unsupported, although all of its fields were still
		// read.
		return descriptorTag == 0;
	}

	/**
	 * @return the ApplicationProfile objects
	 */
	public Vector getListOfApplicationProfiles()
	{
		return profiles;
	}

	public int getApplicationPriority()
	{
		return priority;
	}

	/**
	 * @return 0 title and disc unbound, 1 disc bound, 3 title and disc bound
	 */
	public int getApplicationBinding()
	{
		return binding;
	}

	/**
	 * @return 0 invisible, 1 visible to applications, 3 visible to applications and users
	 */
	public int getVisibility()
	{
		return visibility;
	}

	/**
	 * @return the names of the application (Strings)
	 */
	public Vector getListOfApplicationNames()
	{
		return names;
	}

	/**
	 * @return the three character language codes of the names (Strings)
	 */
	public Vector getListOfApplicationLanguageCodes()
	{
		return languageCodes;
	}

	/**
	 * @return the path of the icon in the base directory's JAR, "" for none
	 */
	public String getApplicationIconLocator()
	{
		return iconLocator;
	}

	public int getApplicationIconFlags()
	{
		return iconFlags;
	}

	/**
	 * @return the five digit name of the JAR file of the application
	 */
	public String getBaseDirectory()
	{
		return baseDirectory;
	}

	/**
	 * @return the further class path: ';' separated entries "/nnnnn", "" for none
	 */
	public String getClasspathExtension()
	{
		return classpathExtension;
	}

	public String getInitialClassName()
	{
		return initialClassName;
	}

	/**
	 * @return the parameters of the application (Strings)
	 */
	public Vector getListOfParameters()
	{
		return parameters;
	}
}
