/*
 * Carries a sound player's id and gain in dB from the native layer to listeners, reaching them
 * through the one manager of InteractiveAudioGainChangeListenerManagerFactory; both values are
 * fixed when the event is made.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The gain of a sound (interactive-audio) player changed. It confirms each
 * nativeSetInteractiveAudioGainDB of InteractiveAudioGainControlImpl with the gain set.
 */
public class InteractiveAudioGainChangeNativeEvent extends NativeEvent
{
	private final int playerID;

	private final float db;

	/**
	 * @param playerID the id of the sound (interactive-audio) player
	 * @param db the player's gain in dB, the overall offset included
	 */
	public InteractiveAudioGainChangeNativeEvent(int playerID, float db)
	{
		this.playerID = playerID;
		this.db = db;
	}

	public int getPlayerID()
	{
		return playerID;
	}

	public float getDb()
	{
		return db;
	}

	/**
	 * Every instance returns the same singleton manager, so gain events for all player ids share
	 * one listener set, and a listener that cares about one player compares getPlayerID itself.
	 */
	public ListenerManager getListenerManager()
	{
		return InteractiveAudioGainChangeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "InteractiveAudioGainChangeNativeEvent[player=" + playerID + ", dB=" + db + "]";
	}
}
