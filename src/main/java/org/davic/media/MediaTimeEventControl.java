package org.davic.media;

import javax.media.Control;

/**
 * Asks a player to tell a listener when playback reaches a media time.
 */
public interface MediaTimeEventControl extends Control
{
	/**
	 * @param listener told when the time is reached
	 * @param mediaTime the media time, in nanoseconds
	 */
	void notifyWhen(MediaTimeEventListener listener, long mediaTime);

	/**
	 * @param listener told when the time is reached
	 * @param mediaTime the media time, in nanoseconds
	 * @param id given back in the event
	 */
	void notifyWhen(MediaTimeEventListener listener, long mediaTime, int id);
}
