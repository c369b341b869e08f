/*
 * Matches permissions of the same concrete class by name and by comma-separated action sets, with
 * "*" as a wildcard for either.
 */
package com.philips.bluray.security;

import java.security.Permission;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * A permission of a name and a list of actions: name "*" stands for every name and action "*" for
 * every action. The API permissions with actions build on it.
 */
public abstract class ActionPermission extends Permission
{
	private final String actions;

	protected ActionPermission(String name, String actions)
	{
		super(name);
		// A null action list becomes the empty string, so actionSet can always split it.
		this.actions = (actions == null) ? "" : actions;
	}

	public boolean implies(Permission permission)
	{
		// Requiring the exact class keeps one subclass from implying permissions of another.
		if (permission == null || permission.getClass() != getClass())
		{
			return false;
		}
		if (!"*".equals(getName()) && !getName().equals(permission.getName()))
		{
			return false;
		}
		Set own = actionSet(actions);
		// Example: own actions "read,write" imply "write" but not "write,delete"; an empty
		// requested list is always implied, because containsAll of an empty set is true.
		return own.contains("*") || own.containsAll(actionSet(permission.getActions()));
	}

	public String getActions()
	{
		return actions;
	}

	public boolean equals(Object other)
	{
		return other != null && other.getClass() == getClass() && getName().equals(((Permission) other).getName())
			&& actionSet(actions).equals(actionSet(((Permission) other).getActions()));
	}

	public int hashCode()
	{
		// Only class and name feed the hash, so permissions that are equal by action set hash
		// alike whatever the order of their actions.
		return getClass().hashCode() * 31 + getName().hashCode();
	}

	private static Set actionSet(String actions)
	{
		Set set = new HashSet(Arrays.asList(actions.split(",")));
		// Splitting the empty string, or a list with two commas in a row, yields an empty element,
		// which is dropped so it never counts as an action.
		set.remove("");
		return set;
	}
}
