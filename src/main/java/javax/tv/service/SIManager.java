/*
 * Abstract entry point to service information. createInstance returns a platform SIManagerImpl,
 * and subclasses resolve locators to services and filter the list of services.
 */
package javax.tv.service;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;

import com.philips.bluray.ti.SIManagerImpl;

/**
 * Access to the services of the receiver and their information.
 */
public abstract class SIManager
{
	protected SIManager()
	{
	}

	/**
	 * @return a new SIManager of the platform
	 */
	public static SIManager createInstance()
	{
		// There is no caching: every call builds a separate instance.
		return new SIManagerImpl();
	}

	/**
	 * @param locator the locator of a service
	 * @return the service the locator refers to
	 * @throws InvalidLocatorException if the locator cannot refer to a service
	 */
	public abstract Service getService(Locator locator) throws InvalidLocatorException, SecurityException;

	/**
	 * @param filter the filter, or null for all services
	 * @return the services that the filter accepts
	 */
	public abstract ServiceList filterServices(ServiceFilter filter);
}
