package org.bluray.media;

import javax.media.Control;

import org.davic.media.NotAuthorizedException;

/**
 * Selects the subtitle (presentation graphics or text subtitle) stream of a playlist player.
 */
public interface SubtitlingControl extends Control
{
	/**
	 * Selects the stream the player takes by default.
	 */
	void selectDefaultLanguage() throws NotAuthorizedException;

	/**
	 * @param num the stream number in the current play item's stream table
	 * @throws StreamNotAvailableException when the current play item has no such stream
	 */
	void selectStreamNumber(int num) throws StreamNotAvailableException;
}
