/*
 * Interface to one presentation. select and stop change what is presented and report the outcome
 * to ServiceContextListeners, and destroy ends the context for good. The getters give the current
 * service and its content handlers.
 */
package javax.tv.service.selection;

import javax.tv.locator.InvalidLocatorException;
import javax.tv.locator.Locator;
import javax.tv.service.Service;

/**
 * The presentation of a service.
 */
public interface ServiceContext
{
	/**
	 * Selects the service for presentation; the outcome is told to the listeners.
	 */
	void select(Service selection) throws SecurityException;

	/**
	 * Selects the service and the components of it that the locators name.
	 */
	void select(Locator[] components) throws InvalidLocatorException, InvalidServiceComponentException,
		SecurityException;

	/**
	 * Stops the presentation.
	 */
	void stop() throws SecurityException;

	/**
	 * Stops the presentation and releases the context; it cannot be used afterwards.
	 */
	void destroy() throws SecurityException;

	/**
	 * @return the handlers presenting the service's content
	 */
	ServiceContentHandler[] getServiceContentHandlers();

	/**
	 * @return the service presented, or null
	 */
	Service getService();

	/**
	 * Listeners receive subclasses of ServiceContextEvent, such as NormalContentEvent,
	 * PresentationTerminatedEvent and ServiceContextDestroyedEvent.
	 */
	void addListener(ServiceContextListener listener);

	void removeListener(ServiceContextListener listener);
}
