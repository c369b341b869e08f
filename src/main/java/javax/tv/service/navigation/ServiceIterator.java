/*
 * Forward-only cursor over a ServiceList. Check hasNext before calling nextService to avoid
 * NoSuchElementException.
 */
package javax.tv.service.navigation;

import javax.tv.service.Service;

/**
 * Steps through the services of a ServiceList.
 */
public interface ServiceIterator
{
	/**
	 * @return the next service
	 * @throws java.util.NoSuchElementException if there is none
	 */
	Service nextService();

	boolean hasNext();
}
