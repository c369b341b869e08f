package javax.tv.service;

import javax.tv.locator.Locator;

/**
 * A service: for a disc player, a title of the disc.
 */
public interface Service
{
	/**
	 * @return the short name of the service
	 */
	String getName();

	/**
	 * @return the locator of the service
	 */
	Locator getLocator();

	/**
	 * @return the kind of the service
	 */
	ServiceType getServiceType();
}
