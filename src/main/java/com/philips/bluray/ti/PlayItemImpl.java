/*
 * Holds one play item's fixed description: its locator, disc id, index and clip times, none of
 * which can change after construction. PlayItemComparator and SIUtil read its id and locator.
 */
package com.philips.bluray.ti;

import org.bluray.net.BDLocator;
import org.bluray.ti.PlayItem;

/**
 * A play item of a playlist: a part of a clip, from its in time to its out time.
 */
public class PlayItemImpl implements PlayItem
{
	/**
	 * The locator whose playlist id SIUtil uses when it counts the play item's streams.
	 */
	private final BDLocator locator;

	private final String discId;

	private final int playItemId;

	/**
	 * In 45 kHz ticks, 90000 ticks are 2 seconds of the clip.
	 */
	private final long inTime;

	private final long outTime;

	private final int nAngles;

	/**
	 * @param playItemId the index of the play item in its playlist
	 * @param inTime the start in the clip, in 45 kHz ticks
	 * @param outTime the end in the clip, in 45 kHz ticks
	 * @param nAngles the number of angles, 1 when the play item has only one
	 */
	public PlayItemImpl(BDLocator locator, String discId, int playItemId, long inTime, long outTime, int nAngles)
	{
		this.locator = locator;
		this.discId = discId;
		this.playItemId = playItemId;
		this.inTime = inTime;
		this.outTime = outTime;
		this.nAngles = nAngles;
	}

	public int getPlayItemId()
	{
		return playItemId;
	}

	public BDLocator getLocator()
	{
		return locator;
	}

	public String toString()
	{
		return "PlayItemImpl[" + playItemId + ", in=" + inTime + ", out=" + outTime + ", angles=" + nAngles
			+ ", disc=" + discId + ", " + locator + "]";
	}
}
