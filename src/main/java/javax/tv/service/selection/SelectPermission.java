/*
 * A service selection permission built on ActionPermission, which names its target by a locator's
 * external form or "*".
 */
package javax.tv.service.selection;

import javax.tv.locator.Locator;

import com.philips.bluray.security.ActionPermission;

/**
 * Permission to select services: the name is a locator or "*", the actions "own" or "*".
 */
public final class SelectPermission extends ActionPermission
{
	public SelectPermission(String locator, String actions)
	{
		super(locator, actions);
	}

	/**
	 * @param locator the service or content to select; null for every one
	 */
	public SelectPermission(Locator locator, String actions)
	{
		// A null locator becomes "*". For example, new SelectPermission((Locator) null, "own")
		// names every service.
		super((locator == null) ? "*" : locator.toExternalForm(), actions);
	}
}
