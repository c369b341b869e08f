/*
 * Service context permission built on ActionPermission; it passes the name and actions on
 * unchanged.
 */
package javax.tv.service.selection;

import com.philips.bluray.security.ActionPermission;

/**
 * Permission to use service contexts: the name is a method name or "*", the actions "own" or "*".
 */
public final class ServiceContextPermission extends ActionPermission
{
	public ServiceContextPermission(String name, String actions)
	{
		super(name, actions);
	}
}
