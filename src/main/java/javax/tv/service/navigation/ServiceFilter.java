/*
 * Abstract test on a service, which the filterServices methods of SIManager and ServiceList apply.
 */
package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Selects the services of a ServiceList.
 */
public abstract class ServiceFilter
{
	protected ServiceFilter()
	{
	}

	/**
	 * @return whether the service passes the filter
	 */
	public abstract boolean accept(Service service);
}
