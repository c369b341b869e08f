package org.dvb.media;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.media.MediaSelectControl;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

/**
 * A MediaSelectControl that can also select all the default components of a service at once.
 */
public interface DVBMediaSelectControl extends MediaSelectControl
{
	/**
	 * Selects the default service components of the service (here a playlist) the locator names.
	 */
	void selectServiceMediaComponents(Locator locator) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException;
}
