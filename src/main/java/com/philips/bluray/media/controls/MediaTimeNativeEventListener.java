/*
 * Callback that MediaTimeListenerManagerFactory.transmitEvent invokes when playback passes a
 * registered time.
 */
package com.philips.bluray.media.controls;

import java.util.EventListener;

/**
 * Told by the native layer that playback passed a registered media time.
 */
public interface MediaTimeNativeEventListener extends EventListener
{
	void receiveMediaTimeEvent(MediaTimeNativeEvent event);
}
