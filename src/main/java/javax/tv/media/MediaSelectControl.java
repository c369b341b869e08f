/*
 * JMF control that changes which streams a player presents. A request can replace the whole
 * selection, change it by one component, or swap one component for another, and
 * getCurrentSelection reports the result. The outcome of each request is reported to
 * MediaSelectListeners as a MediaSelectEvent. A bad locator, an unfit component, a lack of
 * resources and a missing permission each have their own exception.
 */
package javax.tv.media;

import javax.media.Control;
import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.selection.InsufficientResourcesException;
import javax.tv.service.selection.InvalidServiceComponentException;

/**
 * Changes which service components (streams) a player presents.
 */
public interface MediaSelectControl extends Control
{
	void select(Locator component) throws InvalidLocatorException, InvalidServiceComponentException,
		InsufficientResourcesException, SecurityException;

	void select(Locator[] components) throws InvalidLocatorException, InvalidServiceComponentException,
		InsufficientResourcesException, SecurityException;

	void add(Locator component) throws InvalidLocatorException, InvalidServiceComponentException,
		InsufficientResourcesException, SecurityException;

	/**
	 * remove is the only change that declares no InsufficientResourcesException.
	 */
	void remove(Locator component) throws InvalidLocatorException, InvalidServiceComponentException,
		SecurityException;

	void replace(Locator fromComponent, Locator toComponent) throws InvalidLocatorException,
		InvalidServiceComponentException, InsufficientResourcesException, SecurityException;

	Locator[] getCurrentSelection();

	void addMediaSelectListener(MediaSelectListener listener);

	void removeMediaSelectListener(MediaSelectListener listener);
}
