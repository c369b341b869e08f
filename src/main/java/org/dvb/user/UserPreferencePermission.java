/*
 * A BasicPermission with no actions, whose name alone, read or write, selects the access.
 */
package org.dvb.user;

import java.security.BasicPermission;

/**
 * Permission to read ("read") or write ("write") the user preferences.
 */
public final class UserPreferencePermission extends BasicPermission
{
	public UserPreferencePermission(String name)
	{
		super(name);
	}
}
