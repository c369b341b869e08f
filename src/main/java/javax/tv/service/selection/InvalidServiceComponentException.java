/*
 * Checked exception for a service component that is refused; the message is the reason given, and
 * the locator names the component.
 */
package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Thrown when a service component cannot be presented as asked.
 */
public class InvalidServiceComponentException extends Exception
{
	/**
	 * @param component the locator of the offending service component
	 * @param reason why it is refused
	 */
	public InvalidServiceComponentException(Locator component, String reason)
	{
		super(reason);
	}
}
