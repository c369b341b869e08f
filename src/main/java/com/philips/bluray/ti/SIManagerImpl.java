/*
 * Serves the javax.tv service lookups from the disc's titles. A BD locator's title number is
 * looked up in the TIDatabase singleton, and filtering wraps every title in a ServiceListImpl that
 * applies the filter.
 */
package com.philips.bluray.ti;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.SIManager;
import javax.tv.service.Service;
import javax.tv.service.navigation.ServiceFilter;
import javax.tv.service.navigation.ServiceList;

import org.bluray.net.BDLocator;

/**
 * The platform's SIManager: the services are the titles of the disc, from TIDatabase.
 */
public class SIManagerImpl extends SIManager
{
	/**
	 * @return the title of the locator's title number (the cached TitleImpl)
	 * @throws InvalidLocatorException if the locator is not a BD locator, or the disc has no
	 *             such title
	 */
	public Service getService(Locator locator) throws InvalidLocatorException
	{
		if (!(locator instanceof BDLocator))
		{
			throw new InvalidLocatorException(locator, "Not a BD locator: " + locator);
		}
		// Only the locator's title number is used; its playlist or play item parts do not affect
		// the result.
		Service title = TIDatabase.getInstance().getTitle(((BDLocator) locator).getTitleNumber());
		if (title == null)
		{
			throw new InvalidLocatorException(locator, "No such title on the disc: " + locator);
		}
		return title;
	}

	/**
	 * @return the titles of the disc that the filter accepts (all of them for a null filter)
	 */
	public ServiceList filterServices(ServiceFilter filter)
	{
		return new ServiceListImpl(TIDatabase.getInstance().getAllTitles()).filterServices(filter);
	}
}
