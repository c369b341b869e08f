package javax.tv.service.selection;

/**
 * Thrown when an operation cannot be done for lack of resources.
 */
public class InsufficientResourcesException extends Exception
{
	public InsufficientResourcesException(String reason)
	{
		super(reason);
	}
}
