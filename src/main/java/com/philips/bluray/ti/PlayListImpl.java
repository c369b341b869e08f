/*
 * Represents one disc playlist by its id and playback type. Both are fixed at construction and
 * returned unchanged, and PlayListComparator orders instances by the id.
 */
package com.philips.bluray.ti;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

/**
 * A playlist of the disc (BDMV/PLAYLIST/nnnnn.mpls).
 */
public class PlayListImpl implements PlayList
{
	private final int id;

	private final int playBackType;

	/**
	 * @param playBackType 1 sequential, 2 random, 3 shuffle
	 */
	public PlayListImpl(BDLocator locator, String discId, int id, int playBackCount, int playBackType, boolean randomAccess)
	{
		this.id = id;
		this.playBackType = playBackType;
	}

	/**
	 * @return the playlist id, the number of its file
	 */
	public int getId()
	{
		return id;
	}

	/**
	 * @return 1 sequential, 2 random, 3 shuffle
	 */
	public int getPlaybackType()
	{
		return playBackType;
	}
}
