/*
 * Stores key codes as boxed Integers in a list; addKey skips a code already present, and contains
 * matches codes by value, not identity.
 */
package org.havi.ui.event;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of key codes.
 */
public class HEventGroup
{
	private final List keys = new ArrayList();

	public HEventGroup()
	{
	}

	public void addKey(int keyCode)
	{
		Integer key = Integer.valueOf(keyCode);
		if (!keys.contains(key))
		{
			keys.add(key);
		}
	}

	/**
	 * @return whether the key is in this group
	 */
	public boolean contains(int keyCode)
	{
		return keys.contains(Integer.valueOf(keyCode));
	}
}
