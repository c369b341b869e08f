/*
 * Carries the values of one playlist as plain package-private final fields, set once in the
 * constructor. toString shows only the playlist id and the disc id, for logging.
 */
package com.philips.bluray.ti;

/**
 * A playlist as the player reads it from the disc (TIDatabase.nGetAllPlayLists,
 * nGetPlayListById).
 */
public class PlayListRecord
{
	final int playListId;

	/** the id of the disc of the playlist */
	final String discId;

	final int playBackCount;

	/** 1 sequential, 2 random, 3 shuffle */
	final int playBackType;

	final boolean randomAccess;

	public PlayListRecord(int playListId, String discId, int playBackCount, int playBackType, boolean randomAccess)
	{
		this.playListId = playListId;
		this.discId = discId;
		this.playBackCount = playBackCount;
		this.playBackType = playBackType;
		this.randomAccess = randomAccess;
	}

	public String toString()
	{
		return "PlayListRecord[" + playListId + ", disc=" + discId + "]";
	}
}
