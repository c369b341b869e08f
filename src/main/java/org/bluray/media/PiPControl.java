package org.bluray.media;

import javax.media.Control;

/**
 * Selects the secondary video (picture in picture) stream of a playlist player.
 */
public interface PiPControl extends Control
{
	/**
	 * @param num the secondary video stream number, or 255 for none
	 * @throws StreamNotAvailableException when the current play item has no such stream
	 */
	void selectStreamNumber(int num) throws StreamNotAvailableException;
}
