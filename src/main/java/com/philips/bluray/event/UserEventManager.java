/*
 * Answers, for each key code, whether it goes to applications: it does when it is one of the fixed
 * remote control keys or is in the current key interest set.
 */
package com.philips.bluray.event;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.philips.bluray.application.util.SupportedKeys;

/**
 * Tells which keys of the user go to the applications: the keys of the remote control that
 * always reach them (SupportedKeys) and the keys of the running title's key interest table.
 */
public class UserEventManager
{
	/** the key codes (Integers) of the title's key interest table */
	private Set interest = new HashSet();

	UserEventManager()
	{
	}

	/**
	 * @param keys the key codes (Integers) of the title's key interest table
	 */
	public synchronized void setKeyInterest(List keys)
	{
		// The list is copied into a new set, so later changes to the list have no effect. An empty
		// list leaves only the fixed keys.
		interest = new HashSet(keys);
	}

	public synchronized boolean isForApplications(int keyCode)
	{
		return SupportedKeys.isSupported(keyCode) || interest.contains(Integer.valueOf(keyCode));
	}
}
