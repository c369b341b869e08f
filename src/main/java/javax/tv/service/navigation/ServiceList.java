/*
 * An ordered list of services. Sorting and filtering return a ServiceList, and a service can be
 * found by locator, by membership or by index.
 */
package javax.tv.service.navigation;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

/**
 * An ordered list of services.
 */
public interface ServiceList
{
	ServiceList sortByName();

	/**
	 * Unlike sortByName, this may refuse with SortNotAvailableException.
	 */
	ServiceList sortByNumber() throws SortNotAvailableException;

	Service findService(Locator locator) throws InvalidLocatorException;

	ServiceList filterServices(ServiceFilter filter);

	ServiceIterator createServiceIterator();

	boolean contains(Service service);

	int indexOf(Service service);

	int size();

	Service getService(int index);
}
