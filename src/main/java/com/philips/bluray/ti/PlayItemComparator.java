/*
 * Sorts PlayItemImpl objects by ascending play item id. Integer.compare avoids the overflow of
 * subtracting ids, and any other object type fails with ClassCastException.
 */
package com.philips.bluray.ti;

import java.util.Comparator;

/**
 * Orders play items by their id, their place in the playlist.
 */
public class PlayItemComparator implements Comparator
{
	public int compare(Object a, Object b)
	{
		return Integer.compare(((PlayItemImpl) a).getPlayItemId(), ((PlayItemImpl) b).getPlayItemId());
	}
}
