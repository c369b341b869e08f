/*
 * An immutable record of a sound player's id and its left-right and front-rear positions,
 * delivered through the manager of InteractiveAudioPanningChangeListenerManagerFactory, whose
 * transmitEvent hands it to panningChange.
 */
package com.philips.bluray.media.controls;

import com.philips.util.listener.ListenerManager;
import com.philips.util.nativeevents.NativeEvent;

/**
 * The position of a sound (interactive-audio) player changed. It confirms each panning set of
 * InteractiveAudioPanningControlImpl, with both positions as they are now.
 */
public class InteractiveAudioPanningChangeNativeEvent extends NativeEvent
{
	private final int playerID;

	private final float leftRight;

	private final float frontRear;

	/**
	 * @param playerID the id of the sound (interactive-audio) player
	 * @param leftRight the left to right position, -1.0 to +1.0
	 * @param frontRear the front to rear position, -1.0 to +1.0
	 */
	public InteractiveAudioPanningChangeNativeEvent(int playerID, float leftRight, float frontRear)
	{
		this.playerID = playerID;
		this.leftRight = leftRight;
		this.frontRear = frontRear;
	}

	public int getPlayerID()
	{
		return playerID;
	}

	public float getLeftRight()
	{
		return leftRight;
	}

	public float getFrontRear()
	{
		return frontRear;
	}

	/**
	 * Every instance returns the same singleton manager, so listeners receive events for all
	 * player ids and must tell them apart by getPlayerID.
	 */
	public ListenerManager getListenerManager()
	{
		return InteractiveAudioPanningChangeListenerManagerFactory.getInstance().getListenerManager();
	}

	public String toString()
	{
		return "InteractiveAudioPanningChangeNativeEvent[player=" + playerID + ", lr=" + leftRight + ", fr=" + frontRear + "]";
	}
}
