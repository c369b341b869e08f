/*
 * Sorts PlayListImpl objects by ascending playlist id, using Integer.compare so that large ids do
 * not overflow.
 */
package com.philips.bluray.ti;

import java.util.Comparator;

/**
 * Orders playlists by id.
 */
public class PlayListComparator implements Comparator
{
	public int compare(Object a, Object b)
	{
		return Integer.compare(((PlayListImpl) a).getId(), ((PlayListImpl) b).getId());
	}
}
