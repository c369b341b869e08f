package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * A component named in a selection cannot be presented with the others.
 */
public class InvalidServiceComponentException extends Exception
{
	private final Locator component;

	public InvalidServiceComponentException(Locator component, String reason)
	{
		super(reason);
		this.component = component;
	}

	public Locator getInvalidServiceComponent()
	{
		return component;
	}
}
