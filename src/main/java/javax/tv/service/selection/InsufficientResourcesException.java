/*
 * Checked exception for missing resources; the second constructor carries a reason as the message.
 */
package javax.tv.service.selection;

/**
 * A selection or a new service context needs resources that are not available.
 */
public class InsufficientResourcesException extends Exception
{
	public InsufficientResourcesException()
	{
	}

	public InsufficientResourcesException(String reason)
	{
		super(reason);
	}
}
