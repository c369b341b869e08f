package com.philips.bluray.ti;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayList;

/**
 * A playlist of the disc (BDMV/PLAYLIST/nnnnn.mpls).
 */
public class PlayListImpl implements PlayList
{
	private final BDLocator locator;

	private final String discId;

	private final int id;

	private final int playBackCount;

	private final int playBackType;

	private final boolean randomAccess;

	/**
	 * @param playBackCount how many play items a random or shuffle playback plays
	 * @param playBackType 1 sequential, 2 random, 3 shuffle
	 * @param randomAccess whether the playlist may be played from any point
	 */
	public PlayListImpl(BDLocator locator, String discId, int id, int playBackCount, int playBackType, boolean randomAccess)
	{
		this.locator = locator;
		this.discId = discId;
		this.id = id;
		this.playBackCount = playBackCount;
		this.playBackType = playBackType;
		this.randomAccess = randomAccess;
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

	public String toString()
	{
		return "PlayListImpl[" + id + ", disc=" + discId + ", type=" + playBackType + ", count=" + playBackCount
			+ ", randomAccess=" + randomAccess + ", " + locator + "]";
	}
}
