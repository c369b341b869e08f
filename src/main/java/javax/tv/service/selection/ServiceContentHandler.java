package javax.tv.service.selection;

import javax.tv.locator.Locator;

/**
 * Presents the content of a service.
 */
public interface ServiceContentHandler
{
	/**
	 * @return the locators of the content it presents
	 */
	Locator[] getServiceContentLocators();
}
