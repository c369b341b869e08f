package javax.tv.service.selection;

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
}
