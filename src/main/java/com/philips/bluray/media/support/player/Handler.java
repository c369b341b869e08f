/*
 * Extends the JMF Player with what the platform's controls and title context need: listeners
 * served before the xlets', a way to post events as the player, the playlist locator and the
 * mixer's sound player id.
 */
package com.philips.bluray.media.support.player;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Player;

import org.bluray.net.BDLocator;

/**
 * A player of the platform, as its controls and the title context see it.
 */
public interface Handler extends Player
{
	/**
	 * Adds a platform listener: it gets every event of the player before the xlets' listeners.
	 */
	void addInternalControllerListener(ControllerListener listener);

	void removeInternalControllerListener(ControllerListener listener);

	/**
	 * Sends an event to the player's listeners.
	 */
	void postEvent(ControllerEvent event);

	/**
	 * @return the locator of the playlist the player presents
	 */
	BDLocator getPlaylist();

	/**
	 * @return the id of the player's sound (interactive-audio) player in the audio mixer, or -1
	 *         for a player that has none
	 */
	int getPlayerId();
}
