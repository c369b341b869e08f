/*
 * Carries one play item's index, clip in and out times and angle count as plain values. The fields
 * are package-private and set once, so other classes of the package read them directly.
 */
package com.philips.bluray.ti;

/**
 * A play item as the player reads it from its playlist file (TIDatabase.nGetPlayItems).
 */
public class PlayItemRecord
{
	/** the index of the play item in its playlist */
	final int playItemId;

	/** in 45 kHz ticks */
	final long inTime;

	/** in 45 kHz ticks */
	final long outTime;

	final int nAngles;

	public PlayItemRecord(int playItemId, long inTime, long outTime, int nAngles)
	{
		this.playItemId = playItemId;
		this.inTime = inTime;
		this.outTime = outTime;
		this.nAngles = nAngles;
	}
}
