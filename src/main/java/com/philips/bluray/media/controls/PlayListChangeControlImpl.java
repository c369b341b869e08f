/*
 * Answers from getController().getPlaylist() on each call; the control stores no playlist itself,
 * so its answer is always whatever the controller reports.
 */
package com.philips.bluray.media.controls;

import com.philips.bluray.media.support.player.Handler;

import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;

/**
 * Tells the playlist the player presents.
 */
public class PlayListChangeControlImpl extends GenericControl implements PlayListChangeControl
{
	public PlayListChangeControlImpl(Handler handler)
	{
		super(handler);
	}

	public BDLocator getCurrentPlayList()
	{
		return getController().getPlaylist();
	}
}
