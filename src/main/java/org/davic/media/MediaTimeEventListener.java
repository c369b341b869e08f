/*
 * Callback a player uses to deliver a MediaTimeEvent.
 */
package org.davic.media;

import java.util.EventListener;

/**
 * Told when playback reaches a media time it asked for.
 */
public interface MediaTimeEventListener extends EventListener
{
	void receiveMediaTimeEvent(MediaTimeEvent event);
}
