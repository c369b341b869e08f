/*
 * Read-only view of what the platform knows about an application.
 */
package org.dvb.application;

/**
 * The attributes of an application that the platform knows of.
 */
public interface AppAttributes
{
	/**
	 * The returned AppID is the key used for lookups in AppsDatabase.
	 */
	AppID getIdentifier();

	/**
	 * @return whether the application is bound to its service: it ends with the service
	 */
	boolean getIsServiceBound();

	/**
	 * @return whether the platform can run the application
	 */
	boolean isStartable();
}
