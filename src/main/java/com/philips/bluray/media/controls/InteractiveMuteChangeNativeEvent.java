/*
 * An immutable pair of a sound player's id and its mute flag, routed to listeners through the
 * single manager of InteractiveMuteChangeListenerManagerFactory, whose transmitEvent calls
 * interactiveMuteChange.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * A sound (interactive-audio) player was muted or unmuted. It confirms each nativeSetInteractiveMute
 * of InteractiveAudioGainControlImpl.
 */
public class InteractiveMuteChangeNativeEvent extends NativeEvent
{
	private final int playerID;

	private final boolean mute;

	/**
	 * @param playerID the id of the sound (interactive-audio) player
	 * @param mute true when the player is muted
	 */
	public InteractiveMuteChangeNativeEvent(int playerID, boolean mute)
	{
		this.playerID = playerID;
		this.mute = mute;
	}

	public int getPlayerID()
	{
		return playerID;
	}

	public boolean getMute()
	{
		return mute;
	}

	/**
	 * Every instance returns the same manager, so mute events for all players share one listener
	 * set and a listener filters them by getPlayerID.
	 */
	public ListenerManager getListenerManager()
	{
		return InteractiveMuteChangeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "InteractiveMuteChangeNativeEvent[player=" + playerID + ", mute=" + mute + "]";
	}
}
