package org.bluray.media;

import javax.media.Control;

import org.bluray.net.BDLocator;

/**
 * The playlist a player presents.
 */
public interface PlayListChangeControl extends Control
{
	/**
	 * @return the locator of the playlist the player presents
	 */
	BDLocator getCurrentPlayList();
}
