/*
 * Checked exception for locators that refer to no valid content; getMessage returns the reason
 * given to the constructor.
 */
package javax.tv.locator;

/**
 * Thrown when a locator does not refer to a valid piece of content.
 */
public class InvalidLocatorException extends Exception
{
	/**
	 * @param locator the locator found invalid
	 * @param reason why it is invalid
	 */
	public InvalidLocatorException(Locator locator, String reason)
	{
		super(reason);
	}
}
