package javax.tv.locator;

/**
 * A reference to a piece of content.
 */
public interface Locator
{
	/**
	 * @return the URL form of this locator, complete enough to be resolved on its own
	 */
	String toExternalForm();
}
