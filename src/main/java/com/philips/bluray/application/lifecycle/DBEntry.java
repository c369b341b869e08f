package com.philips.bluray.application.lifecycle;

/**
 * An entry of the applications database: an application with its attributes.
 */
public class DBEntry
{
	private final Application application;

	private final AppAttributesImpl attributes;

	public DBEntry(Application application, AppAttributesImpl attributes)
	{
		this.application = application;
		this.attributes = attributes;
	}

	public Application getApplication()
	{
		return application;
	}

	public AppAttributesImpl getAttributes()
	{
		return attributes;
	}
}
